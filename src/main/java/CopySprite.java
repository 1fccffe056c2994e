/**
 * An ImageSprite holding its own copy of another one's fields and image.
 */
public class CopySprite extends ImageSprite
{
    CopySprite(ImageSprite source)
    {
        source.copyTo(this);
        srcX = source.srcX;
        srcY = source.srcY;
        image = source.image;
    }
}
