/*
 * Component that draws a bitmap chosen by a numeric storage id and fades it by its effective
 * alpha. Property 1 sets the id. loadImage first tries a static table of weak references to images
 * already decoded. On a miss it decodes the image from the storage record's stream, and it falls
 * back to a 1x1 transparent image if the load fails. paint either draws the image as is or builds
 * an RGB copy whose alpha channel is scaled.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends Component
{

    public ImageWidget()
    {
        // The transparent placeholder lets paint draw something before property 1 is ever set.
        image = emptyImage;
    }

    public final void setProperty(short code, Object data)
    {
        switch(code)
        {
        case 1:
            // Values that are not Integers are logged and leave the current image in place.
            if(data instanceof Integer)
                image = loadImage((Integer)data);
            else
                Nemo.log.log("Image data is unrecognised type: " + data, Logger.ERROR);
            break;

        default:
            super.setProperty(code, data);
            break;
        }
    }

    public final void paint(Graphics graphics)
    {
        // The caller's clip is saved so it can be restored after being narrowed to this widget's
        // bounds.
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        if(effectiveAlpha == 0.0F)
            return;
        Image effectiveImage;
        if(effectiveAlpha == 1.0F)
        {
            effectiveImage = image;
        } else
        {
            int currentAlpha = 0;
            // The step is effectiveAlpha times 2^24, so the top byte of the running total after i
            // steps is about i times effectiveAlpha. The mask keeps only that byte. With alpha 0.5
            // the step is 0x800000, and entry 255 gets top byte 0x7f.
            int incrementAlpha = (int)(effectiveAlpha * 1.6777216E+07F);
            int alphaLookup[] = new int[256];
            for(int i = 0; i < 256; i++)
            {
                alphaLookup[i] = 0xff000000 & currentAlpha;
                currentAlpha += incrementAlpha;
            }

            int buffer[] = new int[image.getWidth() * image.getHeight()];
            image.getRGB(buffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // Each pixel keeps its RGB bits and takes the scaled alpha looked up by its original
            // alpha byte.
            for(int i = -1 + buffer.length; i >= 0; i--)
                buffer[i] = alphaLookup[buffer[i] >>> 24] | buffer[i] & 0xffffff;

            // A fresh image is built on every paint call that has a partial alpha.
            effectiveImage = Image.createRGBImage(buffer, image.getWidth(), image.getHeight(), true);
        }
        // clipRect intersects with the current clip, so drawing stays inside both the caller's
        // area and the widget bounds.
        graphics.clipRect(posX, posY, width, height);
        graphics.drawImage(effectiveImage, posX, posY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(cx, cy, cw, ch);
    }

    private static Image loadImage(Integer id)
    {
        try
        {
            Image image = null;
            InputStream stream = null;
            try
            {
                WeakReference reference;
                // A hit needs both a table entry and a referent that has not yet been collected.
                if((reference = (WeakReference)imageCache.get(id)) != null)
                    image = (Image)reference.get();
                if(image != null)
                    return image;
                // Every tenth miss sweeps out entries whose images were collected, so the table
                // does not keep growing with dead references.
                cacheCounter++;
                if(cacheCounter == 10)
                {
                    cacheCounter = 0;
                    Enumeration keys = imageCache.keys();
                    Object key;
                    while(keys.hasMoreElements())
                        if(((WeakReference)imageCache.get(key = keys.nextElement())).get() == null)
                            imageCache.remove(key);
                }
                stream = Nemo.storage.readHeader(id).stream;
                Image loaded = Image.createImage(stream);
                // Decoded images are cached only when the emulator system property is absent.
                if(System.getProperty("com.zensavia.designer.emulator") == null)
                    imageCache.put(id, new WeakReference(loaded));
                return loaded;
            }
            catch(Exception ex)
            {
                // Any failure while reading or decoding yields the placeholder instead of an
                // exception for the caller.
                return emptyImage;
            }
            finally
            {
                if(stream != null)
                    stream.close();
            }
        }
        catch(Throwable throwable)
        {
            // A Throwable thrown from close in the finally block reaches the caller unchanged.
            throw rethrow(throwable);
        }
    }

    // Lets checked exceptions pass through methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }

    private Image image;
    private static Image emptyImage;
    private static Hashtable imageCache = new Hashtable();
    /**
     * Counts cache misses since the last sweep and runs from 0 to 9.
     */
    private static int cacheCounter = 0;

    static 
    {
        emptyImage = Image.createRGBImage(new int[] {
            0
        }, 1, 1, true);
    }
}
