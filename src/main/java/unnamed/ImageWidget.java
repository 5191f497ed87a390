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
        image = emptyImage;
    }

    public final void setProperty(short s, Object obj)
    {
        switch(s)
        {
        case 1:
            if(obj instanceof Integer)
                image = loadImage((Integer)obj);
            else
                Nemo.log.log((new StringBuffer()).append("Image data is unrecognised type: ").append(obj).toString(), Logger.ERROR);
            break;

        default:
            super.setProperty(s, obj);
            break;
        }
    }

    public final void paint(Graphics graphics)
    {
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
            Image srcImage = image;
            float f = effectiveAlpha;
            Image image1 = srcImage;
            int currentAlpha = 0;
            int incrementAlpha = (int)(f * 1.6777216E+07F);
            int alphaLookup[] = new int[256];
            for(int i = 0; i < 256; i++)
            {
                alphaLookup[i] = 0xff000000 & currentAlpha;
                currentAlpha += incrementAlpha;
            }

            int buffer[] = new int[image1.getWidth() * image1.getHeight()];
            image1.getRGB(buffer, 0, image1.getWidth(), 0, 0, image1.getWidth(), image1.getHeight());
            for(int i = -1 + buffer.length; i >= 0; i--)
                buffer[i] = alphaLookup[buffer[i] >>> 24] | buffer[i] & 0xffffff;

            effectiveImage = Image.createRGBImage(buffer, image1.getWidth(), image1.getHeight(), true);
        }
        graphics.clipRect(posX, posY, width, height);
        graphics.drawImage(effectiveImage, posX, posY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(cx, cy, cw, ch);
    }

    private static Image loadImage(Integer integer)
    {
        try
        {
            Image image = null;
            InputStream inputstream = null;
            try
            {
                WeakReference weakreference;
                if((weakreference = (WeakReference)imageCache.get(integer)) != null)
                    image = (Image)weakreference.get();
                if(image != null)
                    return image;
                cacheCounter++;
                if(cacheCounter == 10)
                {
                    cacheCounter = 0;
                    Enumeration enumeration = imageCache.keys();
                    Object obj;
                    while(enumeration.hasMoreElements())
                        if(((WeakReference)imageCache.get(obj = enumeration.nextElement())).get() == null)
                            imageCache.remove(obj);
                }
                inputstream = Nemo.storage.readHeader(integer).stream;
                Image image1 = Image.createImage(inputstream);
                if(System.getProperty("com.zensavia.designer.emulator") == null)
                    imageCache.put(integer, new WeakReference(image1));
                return image1;
            }
            catch(Exception exception)
            {
                return emptyImage;
            }
            finally
            {
                if(inputstream != null)
                    inputstream.close();
            }
        }
        catch(Throwable throwable)
        {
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
    private static int cacheCounter = 0;

    static 
    {
        emptyImage = Image.createRGBImage(new int[] {
            0
        }, 1, 1, true);
    }
}
