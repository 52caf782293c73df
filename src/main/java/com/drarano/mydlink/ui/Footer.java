/*
 * Draws one string in small dark-grey text, centred in a canvas whose preferred size is 800 by 40.
 */
package com.drarano.mydlink.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class Footer extends Canvas
{
	private static final long serialVersionUID = 1L;
	private String copyright = null;
	
	public Footer(String copyright)
	{
		this.copyright = copyright;
		setPreferredSize(new Dimension(800, 40));
	}
	
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		Font f = new Font("sansserif", Font.PLAIN, 10);
		int width = g.getFontMetrics(f).stringWidth(copyright);
		g.setFont(f);
		g.setColor(new Color(32, 32, 32));
		// Subtracting half the measured width centres the text; the +5 lowers the baseline so the
		// 10-point text sits near mid-height.
		g.drawString(copyright, getWidth()/2-width/2, getHeight()/2+5);
	}
}
