package de.vc.jfo.tools;

/** Describes an image handed to an {@link ImageTranscoder}. */
public class ImageMetaData
{
}
