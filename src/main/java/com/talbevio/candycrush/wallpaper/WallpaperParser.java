/*
 * Reads a packaged XML resource into a list of Wallpaper objects by passing one pull parser
 * through nested helpers. Each helper consumes events until its own closing tag and returns with
 * the parser resting on that tag, so the caller's next() resumes after it. parallax_wallpaper
 * elements go to parseWallpaper, layer elements to parseLayer, and image and character children to
 * their parsers; images may hold frame, frames and rate children. XML and IO errors are printed
 * rather than thrown, while number-format errors and missing required attributes propagate.
 */
package com.talbevio.candycrush.wallpaper;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.talbevio.candycrush.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WallpaperParser
{
	public static String TAG = "WallpaperParser";

	/**
	 * On an XML or IO error the loop stops and the wallpapers completed so far are returned; the
	 * finally block closes the parser in every case.
	 */
	public static List<Wallpaper> loadResources(Context mContext)
	{
		List<Wallpaper> wallpaperProperties = new ArrayList<Wallpaper>();

		XmlResourceParser parser = mContext.getResources().getXml(R.xml.ccs_lwp_layers);
		try
		{
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					String tag_name = parser.getName();
					if ("parallax_wallpaper".equals(tag_name))
					{						
						Wallpaper property = parseWallpaper(mContext, parser);
						wallpaperProperties.add(property);
					}
				}
				// Also steps past the end tag where parseWallpaper stopped.
				parser.next();
			}
		} catch (XmlPullParserException e)
		{			
			e.printStackTrace();
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}
		finally
		{
			parser.close();
		}
		return wallpaperProperties;
	}

	/**
	 * Entered with the parser on the parallax_wallpaper start tag, so the first loop pass reads
	 * its attributes.
	 */
	private static Wallpaper parseWallpaper(Context mContext, XmlResourceParser parser) throws XmlPullParserException, IOException 
	{
		Wallpaper wallpaper = new Wallpaper(mContext);
		String source_size_x = null;
		try
		{
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{					
					String tag_name = parser.getName();

					if ("parallax_wallpaper".equals(tag_name)) // if we are for the right properties:
					{
						// Kept outside the tag branch so it can reach prepare after the closing
						// tag; it stays null when absent.
						source_size_x = parser.getAttributeValue(null, "size_x");
						String sizey = parser.getAttributeValue(null, "size_y");
						String wallpaper_id = parser.getAttributeValue(null, "id");

						String color_str = parser.getAttributeValue(null, "colorR");
						// Each colour channel is set only when its attribute is present.
						if (color_str != null)
						{
							float color = Float.parseFloat(color_str);
							wallpaper.setColorR(color);
						}

						color_str = parser.getAttributeValue(null, "colorG");
						if (color_str != null)
						{
							float color = Float.parseFloat(color_str);
							wallpaper.setColorG(color);
						}

						color_str = parser.getAttributeValue(null, "colorB");
						if (color_str != null)
						{
							float color = Float.parseFloat(color_str);
							wallpaper.setColorB(color);
						}

						color_str = parser.getAttributeValue(null, "colorA");
						if (color_str != null)
						{
							float color = Float.parseFloat(color_str);
							wallpaper.setColorA(color);
						}

						wallpaper.setId(wallpaper_id);
					}
					else if ("layer".equals(tag_name))
					{
						WallpaperLayer layer = parseLayer(parser);
						wallpaper.addLayer(layer);
					}
				}
				else if(parser.getEventType() == XmlPullParser.END_TAG)
				{
					String tag_name = parser.getName();
					if("parallax_wallpaper".equals(tag_name))
					{
						// Stops on the closing tag, leaving the parser there for the caller to
						// advance.
						break;
					}
				}
				parser.next();
			}

			// Skipped when an XML or IO error escapes the loop, yet the wallpaper is still
			// returned.
			wallpaper.prepare(source_size_x);

		} catch (XmlPullParserException e)
		{			
			e.printStackTrace();
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}		

		return wallpaper;
	}

	/**
	 * The loop first sees the layer's own start tag, which is where its attributes are read.
	 */
	private static WallpaperLayer parseLayer(XmlResourceParser parser) throws XmlPullParserException, IOException
	{
		WallpaperLayer layer = new WallpaperLayer();

		while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				String tag_name = parser.getName();

				if("image".equals(tag_name))
				{
					WallpaperImage image = parseImage(parser);
					layer.addImage(image);
				}
				else if("character".equals(tag_name))
				{
					WallpaperCharacter character = parseCharacter(parser);
					layer.addCharacter(character);
				}
				else if("layer".equals(tag_name))
				{
					// scroll_scale is required: without it Float.parseFloat receives null and
					// throws.
					float scale = Float.parseFloat(parser.getAttributeValue(null, "scroll_scale"));
					layer.setScrollScale(scale);

					String strTiled = parser.getAttributeValue(null, "tiledX");
					if (strTiled != null)
					{
						layer.setTiledX(Integer.parseInt(strTiled));
					}
				}
			}
			else if(parser.getEventType() == XmlPullParser.END_TAG)
			{
				String tag_name = parser.getName();
				// Returns on the first layer end tag, leaving the parser there.
				if("layer".equals(tag_name))
				{						
					return layer;
				}
			}			
			parser.next();
		}

		return layer;

	}

	/**
	 * xoffset and yoffset are required; the remaining attributes fall back to the defaults below.
	 */
	private static WallpaperImage parseImage(XmlResourceParser parser) throws XmlPullParserException, IOException
	{	
		String resource_id = parser.getAttributeValue(null, "res");
		float xoffset = Float.parseFloat(parser.getAttributeValue(null, "xoffset"));
		float yoffset = Float.parseFloat(parser.getAttributeValue(null, "yoffset"));
		String resource_land_id = parser.getAttributeValue(null, "res_land");

		int tiled = 0;
		String tiled_str = parser.getAttributeValue(null, "tiled");
		if(tiled_str != null)
		{	
			tiled = Integer.parseInt(tiled_str);
		}

		float scale = 1;
		String scale_str = parser.getAttributeValue(null, "scale");
		if(scale_str != null)
		{
			scale = Float.parseFloat(scale_str);
		}

		int partCount = 1;
		String compositeStr = parser.getAttributeValue(null, "composite");
		if(compositeStr != null)
		{
			partCount = Integer.parseInt(compositeStr);
		}

		int fit_to_screen = 0;
		String fit_str = parser.getAttributeValue(null, "fit_to_screen");
		if (fit_str != null)
		{
			fit_to_screen = Integer.parseInt(fit_str);
		}

		int align_x = 0;
		String str_alignX  = parser.getAttributeValue(null, "align_x");
		if (str_alignX != null)
		{
			align_x = Integer.parseInt(str_alignX);
		}

		int align_y = 0;
		String str_alignY = parser.getAttributeValue(null, "align_y");
		if (str_alignY != null)
		{
			align_y = Integer.parseInt(str_alignY);
		}

		// The parser still rests on the image start tag, which the loop below passes over.
		WallpaperImage image = new WallpaperImage(resource_id, partCount, xoffset, yoffset, tiled, fit_to_screen, align_x, align_y);
		image.setmResLandID(resource_land_id);
		image.setScale(scale);	

		while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				String tag_name = parser.getName();
				if(tag_name.equals("frame"))
				{
					String res = parser.getAttributeValue(null, "res");
					image.addFrame(res);
				}
				else if(tag_name.equals("frames"))
				{
					String prefix = parser.getAttributeValue(null, "prefix");
					String posfix = parser.getAttributeValue(null, "posfix");
					String length_str = parser.getAttributeValue(null, "number_lenght");
					String number_start_str = parser.getAttributeValue(null, "number_start");
					String number_end_str = parser.getAttributeValue(null, "number_end");
					String step_str = parser.getAttributeValue(null, "step");

					int number_lenght = 1;
					if(length_str != null) number_lenght = Integer.parseInt(length_str);

					int number_start = 0;
					if(number_start_str != null) number_start = Integer.parseInt(number_start_str); 

					int number_end = 0;
					if(number_end_str != null) number_end = Integer.parseInt(number_end_str); 

					int step = 1;
					if(step_str != null) step = Integer.parseInt(step_str); 

					// Example: prefix "bg_", posfix ".png", length 3, start 1, end 3 give
					// bg_001.png, bg_002.png and bg_003.png; with no numbers one frame numbered 0
					// is added.
					for(int i = number_start; i <= number_end; i += step)
					{
						// The doubled percent sign yields a literal one, so length 3 builds the
						// format "%03d".
						String format = String.format("%%0%dd", number_lenght);
						String number = String.format(format, i); 
						String name = prefix + number + posfix;  
						image.addFrame(name);
					}
				}
				else if(tag_name.equals("rate"))
				{
					String value = parser.getAttributeValue(null, "val");
					if(value != null)
					{
						float rate = Float.parseFloat(value);
						image.setRate(rate);
					}
				}
			}
			else if(parser.getEventType() == XmlPullParser.END_TAG)
			{
				String tag_name = parser.getName();
				if("image".equals(tag_name))
				{						

					return image;
				}
			}			
			parser.next();
		}

		return image;
	}

	/**
	 * Reads attributes only and does not advance, so parseLayer's loop passes over the character's
	 * children and end tag; scale is required here.
	 */
	private static WallpaperCharacter parseCharacter(XmlResourceParser parser) throws XmlPullParserException, IOException
	{
		String resource_id = parser.getAttributeValue(null, "res");
		float xoffset = Float.parseFloat(parser.getAttributeValue(null, "xoffset"));
		float yoffset = Float.parseFloat(parser.getAttributeValue(null, "yoffset"));
		float scale = Float.parseFloat(parser.getAttributeValue(null, "scale"));

		String id = parser.getAttributeValue(null, "id");

		int align_x = 0;
		String str_alignX  = parser.getAttributeValue(null, "align_x");
		if (str_alignX != null)
		{
			align_x = Integer.parseInt(str_alignX);
		}

		int align_y = 0;
		String str_alignY = parser.getAttributeValue(null, "align_y");
		if (str_alignY != null)
		{
			align_y = Integer.parseInt(str_alignY);
		}

		WallpaperCharacter wallchar = new WallpaperCharacter(resource_id, xoffset, yoffset, align_x, align_y, scale, id);
		return wallchar;
	}
}
