/*
 * Paints a background image with an equal strip trimmed from its top and bottom, then draws a bold
 * right-aligned title with a smaller BETA tag after it. The preferred size is the image's size
 * minus twice the trim, and it is recomputed whenever the trim changes.
 */
package com.drarano.mydlink.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class Header extends Canvas
{
	private static final long serialVersionUID = 1L;
	private Image background = null;
	private String title = "";
	private int trim_y = 0;
	
	public Header(Image img)
	{
		this(img, "");
	}
	
	public Header(Image img, String title)
	{
		background = img;
		this.title = title;
		refreshPreferredSize();
	}
	
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		if(background != null)
		{
			// The source rectangle starts trim_y rows down, so a trim of 10 shows image rows 10 to
			// height+10 and hides the top strip.
			g.drawImage(background, 0, 0, getWidth(), getHeight(), 0, trim_y, getWidth(), getHeight() + trim_y, null, null);
		}
		
		Font f1 = new Font("sansserif", Font.BOLD, 18);
		Font f2 = new Font("sansserif", Font.BOLD, 10);	
		int width = g.getFontMetrics(f1).stringWidth(title)+g.getFontMetrics(f2).stringWidth("BETA");
		
		g.setFont(f1);
		g.setColor(new Color(230, 230, 230));
		// The title is offset by the combined width of both strings, so its right edge ends 2
		// pixels left of where the BETA tag starts.
		g.drawString(title, this.getWidth()-width-14, getHeight()/2+9);
		
		g.setFont(f2);
		g.drawString("BETA", getWidth()-g.getFontMetrics(f2).stringWidth("BETA")-12, getHeight()/2+15);	
	}
	
	
	/**
	 * method used to shrink the top and bottom pixels where produce logo is
	 * 
	 * @param pixels
	 * 		pixels on top and bottom will be trimed
	 */
	public void shrinkVerticalSpace(int pixels)
	{
		trim_y = pixels;
		refreshPreferredSize();
	}
	
	
	private void refreshPreferredSize()
	{
		// With no image the preferred size stays unchanged.
		if(background != null)
		{
			setPreferredSize(new Dimension(background.getWidth(null), background.getHeight(null)-2*trim_y));
		}
	}
}
