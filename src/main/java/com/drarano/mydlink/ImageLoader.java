package com.drarano.mydlink;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Loads images from the classpath, fully decoded, so their size is known at once.
 */
public class ImageLoader
{
	private static ImageLoader instance = null;

	public static synchronized ImageLoader getInstance()
	{
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/**
	 * The component may be null.
	 */
	public Image load(Component c, String path)
	{
		try
		{
			return ImageIO.read(ImageLoader.class.getResource(path));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
