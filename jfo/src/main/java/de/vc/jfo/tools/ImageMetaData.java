package de.vc.jfo.tools;

/**
 * Describes an image handed to an {@link ImageTranscoder}; transcoders may use it or ignore it.
 */
public class ImageMetaData
{
}
