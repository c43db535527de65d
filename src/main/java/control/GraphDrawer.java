/*
 * Turns up to three optional series of doubles (red, green, blue) and an optional vertical marker
 * column into a plot held in a BufferedImage, which is handed out inside an ImageIcon. updateData,
 * updateSize and setLine only store inputs and raise flags; isHasUpdated reports and clears
 * whether anything changed. getGraphic applies the staged work in a fixed order: a full update
 * builds a new image, a medium update paints it white and redraws, and a light update erases the
 * previously drawn points and draws the new ones. The *Drawn fields record what is currently on
 * the image so that a light update can erase exactly those pixels.
 */
package control;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.ImageIcon;

public class GraphDrawer {
	boolean hasUpdate = false;
	boolean needsLightUpdate = false;
	boolean needsMediumUpdate = false;
	boolean needsFullUpdate = false;

	private Vector<Double> redGraph;
	private Vector<Double> greenGraph;
	private Vector<Double> blueGraph;
		
	private Vector<Double> redGraphDrawn;
	private Vector<Double> greenGraphDrawn;
	private Vector<Double> blueGraphDrawn;
	
	private int sizex=1;
	private int sizey=1;
	private int linePrel=-1;
	private int linePrelDrawn=-1;
	
	private BufferedImage screeni; 
	private ImageIcon graphimage;
	/**
	 * Starting with needsFullUpdate set means the first getGraphic call builds the image before
	 * anything is drawn into it.
	 */
	public GraphDrawer()
	{
		needsFullUpdate = true;		
	}
	
	/**
	 * Reading the flag also clears it, so only the first caller after a change sees true.
	 */
	public boolean isHasUpdated()
	{
		boolean tmp = hasUpdate;
		hasUpdate=false;
		return tmp;
	}
	
	/**
	 * The vectors are stored as given. A redraw is flagged only when a series differs from the one
	 * last drawn.
	 */
	public void updateData(Vector<Double> red,Vector<Double> green,Vector<Double> blue)
	{
		redGraph = red;
		greenGraph = green;
		blueGraph = blue;
		
		if (graphDiffer(redGraph,redGraphDrawn) || graphDiffer(greenGraph,greenGraphDrawn) || graphDiffer(blueGraph,blueGraphDrawn))
		{
			needsLightUpdate = true;
			hasUpdate = true;
		}
	}
	/**
	 * Two series are equal if both are null, or if they have the same size and equal elements at
	 * every index.
	 */
	private boolean graphDiffer(Vector<Double> first,Vector<Double> second)
	{
		if (first == null && second==null) return false;
		if (first == null && second!=null) return true;
		if ((first != null && second==null)) return true;
		
		if (first.size() != second.size()) return true;
		
		for (int i=0;i<first.size();i++)
		{
			if (!first.get(i).equals(second.get(i))) return true;
		}
		
		return false;
	}
	/**
	 * A size change forces a full rebuild because the old image has the wrong dimensions.
	 */
	public void updateSize(int sx,int sy)
	{
		if (sx != sizex || sy != sizey)
		{
			sizex = sx;
			sizey = sy;
			hasUpdate = true;
			needsFullUpdate = true;
		}
	}
	
	public ImageIcon getGraphic()
	{
		fullUpdate();
		mediumUpdate();
		lightUpdate();
		return graphimage;
	}

	private void fullUpdate()
	{
		if (needsFullUpdate)
		{
			screeni= new BufferedImage(sizex,sizey,BufferedImage.TYPE_INT_RGB);
			graphimage = new ImageIcon(screeni);
						
			needsMediumUpdate = true;
			needsFullUpdate = false;
		}
	}
	
	private void mediumUpdate()
	{
		if (needsMediumUpdate)
		{
			for (int x=0;x<sizex;x++)
				for (int y=0;y<sizey;y++)
					screeni.setRGB(x,y,0x00ffffff);
			
			// The whole image was just painted white, so there is nothing left to erase and the
			// pending light update is dropped.
			needsLightUpdate = false;
			drawGraphs();
		}
	}
	
	private void lightUpdate()
	{
		if (needsLightUpdate)
		{
			removeGraphs();
			drawGraphs();
		}

	}
	private void drawGraphs()
	{
		// The size of the first non-null series sets the x range. Every other non-null series is
		// indexed over the same range, so it needs at least that many elements.
		if (getDataSize() == 0) return;
		
		// Example: 400 columns and 100 samples give xscaler 4, so column x shows sample x/4. With
		// 100 columns and 400 samples, xscaler is 0.25 and the else branch is used.
		double xscaler = (double) sizex / getDataSize();
		// A value of 1.0 maps to the top row and 0.0 to the bottom row. drawPixel skips values
		// outside that range.
		double yscaler = sizey-1;
				
		if (xscaler > 1)
		{
			//draw many pixels per sampled pixel
			for (int x=0;x<sizex;x++)
			{
				if (redGraph != null)
				{
						drawPixel(x,redGraph.get((int) (x / xscaler))*yscaler,0xff0000,true);
				}
				if (greenGraph != null)
				{
					drawPixel(x,greenGraph.get((int) (x / xscaler))*yscaler,0x00ff00,true);
				}
				if (blueGraph != null)
				{
					drawPixel(x,blueGraph.get((int) (x / xscaler))*yscaler,0x0000ff,true);
				}
			}
		} else
		{
			//draw one pixel every this number of sampled pixels
			
			for (int i=0;i<getDataSize();i++)
			{
				// Example: with xscaler 0.25, sample 3 gives 0.75+0.5, which truncates to column
				// 1. Several samples can share one column and are mixed there by drawPixel.
				int x = (int) ((i*xscaler)+0.5);
				
				if (redGraph != null) drawPixel(x,redGraph.get(i)*yscaler,0xff0000,true);
				if (greenGraph != null) drawPixel(x,greenGraph.get(i)*yscaler,0x00ff00,true);
				if (blueGraph != null) drawPixel(x,blueGraph.get(i)*yscaler,0x0000ff,true);
			}
		}
					
		//draw prel
		if (linePrel >=0)
		{
			int linePx = (int) (linePrel * xscaler);
			if (linePx < sizex)
			{
				for (int i=0;i<sizey;i++)
					screeni.setRGB(linePx,i,0x000000);
			}
		}
		
		// These fields record what is now on the image, for the next removeGraphs and for
		// graphDiffer.
		redGraphDrawn = redGraph;
		greenGraphDrawn = greenGraph;
		blueGraphDrawn = blueGraph;
		linePrelDrawn= linePrel;
		needsLightUpdate = false;
		needsMediumUpdate=false;
		needsFullUpdate=false;
	}
	
	private void removeGraphs()
	{
		if (getDrawnDataSize() == 0) return;
		
		// The scaling is based on the size of the drawn data, so the erase hits the same columns
		// that the earlier draw used.
		double xscaler = (double) sizex  / getDrawnDataSize();
		double yscaler = sizey-1;
				
		if (xscaler > 1)
		{
			for (int x=0;x<sizex;x++)
			{
				if (redGraphDrawn != null)
				{
						// Drawing white without mixing (addcolor false) overwrites each plotted
						// pixel back to the background.
						drawPixel(x,redGraphDrawn.get((int) (x / xscaler))*yscaler,0xffffff,false);
				}
				if (greenGraphDrawn != null)
				{
					drawPixel(x,greenGraphDrawn.get((int) (x / xscaler))*yscaler,0xffffff,false);
				}
				if (blueGraphDrawn != null)
				{
					drawPixel(x,blueGraphDrawn.get((int) (x / xscaler))*yscaler,0xffffff,false);
				}
			}
		} else
		{			
			for (int i=0;i<getDrawnDataSize();i++)
			{
				int x = (int) ((i*xscaler)+0.5);
				
				if (redGraphDrawn != null) drawPixel(x,redGraphDrawn.get(i)*yscaler,0xffffff,false);
				if (greenGraphDrawn != null) drawPixel(x,greenGraphDrawn.get(i)*yscaler,0xffffff,false);
				if (blueGraphDrawn != null) drawPixel(x,blueGraphDrawn.get(i)*yscaler,0xffffff,false);
			}
		}

		//remove prel
		if (linePrelDrawn >=0)
		{
			int linePx = (int) (linePrelDrawn * xscaler);
			if (linePx < sizex)
			{
				for (int i=0;i<sizey;i++)
					screeni.setRGB(linePx,i,0xffffff);
			}
		}		
		redGraphDrawn = null;
		greenGraphDrawn = null;
		blueGraphDrawn = null;
	}
	
	/**
	 * Row 0 of the image is the top, so the y value is flipped to sizey-iy-1. Example: sizey 200
	 * and y 99.5 give iy 100, which is row 99.
	 */
	private void drawPixel(int x,double y,int color,boolean addcolor)
	{
		int newcolor=0;
		int iy = (int) (y + 0.5);
		
		if (iy < 0 || iy >= sizey || x <0 || x >= sizex) return; 
		
		// getRGB on a TYPE_INT_RGB image returns an opaque alpha byte, so it is masked off before
		// comparing with white.
		int oldcolor = screeni.getRGB(x,sizey-iy-1) & 0x00ffffff;
		
		if (addcolor && oldcolor != 0x00ffffff)
		{
			// Only channels lit in the old pixel but not in the new color are counted.
			int rold = (oldcolor & ~color) & 0x00ff0000;
			int gold = (oldcolor & ~color) & 0x0000ff00;
			int bold = (oldcolor & ~color) & 0x000000ff;
			int colorsBrightBefore = 0;
						
			if (rold != 0) colorsBrightBefore ++;
			if (gold != 0) colorsBrightBefore ++;
			if (bold != 0) colorsBrightBefore ++;
						
			if (colorsBrightBefore == 0)
			{
				newcolor = color;
			} else if (colorsBrightBefore == 1)
			{
				// Example: red 0xff0000 under green 0x00ff00 counts one channel and gives 0xffff00
				// & 0x7f7f7f = 0x7f7f00.
				newcolor=  oldcolor | color;
				newcolor = newcolor & 0x007f7f7f; //mix colors, at half intensity
			} else if (colorsBrightBefore >= 2)
			{
				newcolor= 0x00010101; //make blackish
			}
		} else {
			newcolor = color;
		}
		
		screeni.setRGB(x,sizey-iy-1,newcolor);
	}
	
	private int getDataSize()
	{
		if (redGraph != null) return redGraph.size();
		if (greenGraph != null) return greenGraph.size();
		if (blueGraph != null) return blueGraph.size();
		return 0;
	}
	private int getDrawnDataSize()
	{
		if (redGraphDrawn != null) return redGraphDrawn.size();
		if (greenGraphDrawn != null) return greenGraphDrawn.size();
		if (blueGraphDrawn != null) return blueGraphDrawn.size();
		return 0;		
	}
	/**
	 * A redraw is flagged only when the position differs from the marker currently on the image.
	 */
	public void setLine(int relPos) {		
		linePrel = relPos;
		if (relPos != linePrelDrawn)
		{
			needsLightUpdate=true;
			hasUpdate = true;
		}		
	}
}
