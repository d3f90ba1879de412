package de.vc.jfo.rtf;

/**
 * Listener that can be registered with an {@link RTFImporter}.
 */
public interface ImportListener
{
}
