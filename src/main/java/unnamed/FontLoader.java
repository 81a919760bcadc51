/*
 * Reads text glyph descriptions from asset files into the static fonts array, one FontData per
 * entry of fontFileNames, so fonts[i] lines up with FontId code i. loadFonts builds the array and
 * calls parseFontFile once per path under the font directory. parseFontFile gives the record its
 * material, then fills a glyph table indexed by character id with eight numeric properties per
 * line while tracking the largest width and height. loadFonts must run before fonts is read, and
 * it dereferences main1_activity.appContext, so that context has to exist first.
 */
package unnamed;

import android.content.res.AssetManager;

import com.welvanix.android.chart57app.main1_activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FontLoader {


    /**
     * Null until loadFonts runs; afterwards index i holds the font parsed from fontFileNames[i].
     */
    public static FontData[] fonts = null;
    private static String[] fontFileNames = {"font_arial44k.fnt", "font_arial44k.fnt"};
    private static String fontDirectory = "font/";
    /**
     * Per font index, the highest glyph id the table can hold: 255 gives a 256-slot table for ids
     * 0 to 255.
     */
    private static short[] fontLimits = {255, 255, 0, 0};
    /**
     * Copied into spaceCharCode of the font with the same index.
     */
    private static short[] firstGlyphIds = {32, 32, 0, 0};

    public FontLoader() {
    }

    // load glyph data from font description (.fnt) files
    public static void loadFonts() {
        AssetManager am = main1_activity.appContext.getAssets();
        int numFonts = FontLoader.fontFileNames.length;
        FontLoader.fonts = new FontData[numFonts];

        // parse font files
        for (int i = 0; i < numFonts; ++i) {
            // Paths are relative to the asset root, for example font/font_arial44k.fnt.
            String fontPath = FontLoader.fontDirectory + FontLoader.fontFileNames[i];
            FontLoader.parseFontFile(am, i, fontPath);
        }
    }

    private static void parseFontFile(AssetManager am, int fontIndex, String fontPath) {
        // create font record
        FontLoader.fonts[fontIndex] = new FontData();
        // Starting both maxima at -1 lets the first parsed glyph always replace them.
        FontLoader.fonts[fontIndex].maxWidth = -1;
        FontLoader.fonts[fontIndex].maxHeight = -1;
        FontLoader.fonts[fontIndex].spaceCharCode = FontLoader.firstGlyphIds[fontIndex];

        // Only indices 0 and 1 get a material; any other index keeps material null.
        if (fontIndex == 0) {
            FontLoader.fonts[fontIndex].material = new MapMaterial(true, 0.0f, MapMaterial.ShaderKind.FONT_ARIAL44);
        } else if (fontIndex == 1) {
            FontLoader.fonts[fontIndex].material = new MapMaterial(true, 0.0f, MapMaterial.ShaderKind.FONT_ARIAL_BKGND44);
        }

        // open file
        InputStream is;
        BufferedReader br;
        try {
            is = am.open(fontPath);
            br = new BufferedReader(new InputStreamReader(is));
        } catch (IOException e) {
            // If the asset cannot be opened, the record keeps null glyphs and the method returns
            // without signalling an error.
            return;
        }
        try {
            // read data line by line
            String buf;
            int lineCount = 0;
            while ((buf = br.readLine()) != null) {
                // skip the header lines
                if (++lineCount < 5) {
                    continue;
                }

                // stop reading if line contains other statistics (kerning etc.)
                final String lineEndStr = "kerning";
                // Only the first character of lineEndStr is searched for, so reading ends at the
                // first data line containing a 'k' anywhere.
                if (-1 != buf.indexOf(lineEndStr.charAt(0), 0)) {
                    break;
                }

                // find the '=' of the char id
                int ivpid = buf.indexOf('=', 7);
                // A line with no '=' from index 7 onward is skipped without creating a glyph.
                if (ivpid == -1) {
                    continue;
                }

                // parse char id
                int id = 0;
                // Example: in 'char id=65 x=10 y=20' the '=' is at index 7 and the next space at
                // 10, so id parses from '65'; with no later space, everything after the '=' is
                // parsed.
                int ivbid = buf.indexOf(' ', ivpid + 2);
                if (ivbid == -1) {
                    id = Integer.parseInt(buf.substring(ivpid + 1));
                } else {
                    id = Integer.parseInt(buf.substring(ivpid + 1, ivbid));
                }

                // create new char data
                if (lineCount == 5) {
                    // create data objects
                    FontLoader.fonts[fontIndex].glyphs = new Glyph[FontLoader.fontLimits[fontIndex] + 1];
                }
                FontLoader.fonts[fontIndex].glyphs[id] = new Glyph();

                // parse other char statistics
                int iwpos = ivbid + 1;
                // The next eight values are assigned in order to x, y, width, height, xOffset,
                // yOffset, xAdvance and page.
                for (int i = 0; i < 8; ++i)
                {
                    // look for next '='
                    int ieqpos = buf.indexOf('=', iwpos);
                    if (ieqpos == -1) {
                        break;
                    }

                    // parse property value
                    int value = 0;
                    // Continuing the example, the first pass finds '=' at 12 and the space at 15,
                    // so x becomes 10 and iwpos moves to 16 for the next property.
                    iwpos = buf.indexOf(' ', ieqpos + 2);
                    if (iwpos == -1) {
                        // Values are parsed as short, so a number outside -32768 to 32767 throws
                        // NumberFormatException, which this method does not catch.
                        value = Short.parseShort(buf.substring(ieqpos + 1));
                    } else {
                        value = Short.parseShort(buf.substring(ieqpos + 1, iwpos));
                    }

                    // set value
                    if (i == 0) {
                        FontLoader.fonts[fontIndex].glyphs[id].x = (short) value;
                    } else if (i == 1) {
                        FontLoader.fonts[fontIndex].glyphs[id].y = (short) value;
                    } else if (i == 2) {
                        FontLoader.fonts[fontIndex].glyphs[id].width = (short) value;
                        // get maximum width
                        if (FontLoader.fonts[fontIndex].maxWidth < FontLoader.fonts[fontIndex].glyphs[id].width) {
                            FontLoader.fonts[fontIndex].maxWidth = FontLoader.fonts[fontIndex].glyphs[id].width;
                        }
                    } else if (i == 3) {
                        FontLoader.fonts[fontIndex].glyphs[id].height = (short) value;
                        // get maximum height
                        if (FontLoader.fonts[fontIndex].maxHeight < FontLoader.fonts[fontIndex].glyphs[id].height) {
                            FontLoader.fonts[fontIndex].maxHeight = FontLoader.fonts[fontIndex].glyphs[id].height;
                        }
                    } else if (i == 4) {
                        FontLoader.fonts[fontIndex].glyphs[id].xOffset = (short) value;
                    } else if (i == 5) {
                        FontLoader.fonts[fontIndex].glyphs[id].yOffset = (short) value;
                    } else if (i == 6) {
                        FontLoader.fonts[fontIndex].glyphs[id].xAdvance = (short) value;
                    } else if (i == 7) {
                        FontLoader.fonts[fontIndex].glyphs[id].page = (short) value;
                    }

                    // continue after the value
                    iwpos += 1;
                }
            }
        } catch (IOException e) {
            // stop reading, the stream is still closed below
        }

        // close input stream
        try {
            // Closing the reader also closes the asset stream it wraps, and this runs after a read
            // error too.
            br.close();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Codes match the indices of fonts and the material choice in parseFontFile.
     */
    public enum FontId {
        arial44(0),
        arialBkgnd44(1);

        public int code;

        FontId(int aId) {
            this.code = aId;
        }
    }
}
