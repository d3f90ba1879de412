package de.vc.jfo.rtf;

/**
 * Marks a repeated container in data merging.
 */
class RepeatedValuePlaceholder
{
}
