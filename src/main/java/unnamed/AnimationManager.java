/*
 * Keeps static tables of palette colors, image parts, animation frames and loaded images, and
 * draws or measures one animation frame at a time. The load methods each read a numbered resource
 * stream and must succeed before drawing; part elements also need their image brought in with
 * loadImage, or they are skipped. Each frame is a list of typed element records: image parts, clip
 * and shape boxes, lines, triangles, anchor points and palette color changes. drawAnimation
 * replays those records in order on a Graphics; drawAnimationAt scales and optionally mirrors the
 * shapes only. The size and anchor queries walk the same records through the getX, getY, getWidth
 * and getHeight helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimationManager {
    // Element types as stored in the animation data
    private static final int
        PART_P = 0,        // image part
        CLIP_P = 1,
        RECTOUTL_P = 3,
        RECTFILL_P = 4,
        ARCOUTL_P = 5,
        ARCFILL_P = 6,
        ANCHOR_P = 7,
        LINE_P = 8,
        COLOR_P = 10,      // palette color
        MIRRORED_PART_P = 11,
        TRIANGLE_P = 12;

    /**
     * Every member is static, so the private constructor keeps instances from being made.
     */
    private AnimationManager() {}

    // Loads the RGB palette
    public static final boolean loadPalette(ResourceLoader loader) {
        // readFully throws if the stream ends before the buffer is full, and the catch then makes
        // the method return false.
        DataInputStream stream = new DataInputStream(loader.openStream(75));
        // The palette holds 3 bytes per color, so this buffer size also sets how many palette
        // indexes are valid.
        palette = new byte[ResourceIndex.bufferSizes[75]];
        try {
            stream.readFully(palette);
            stream.close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static final boolean loadPartTable(ResourceLoader loader) {
        short partTable[][];
        try {
            // The row count is fixed; the stream must hold exactly this many rows of five shorts
            // in the order commented below.
            partTable = new short[638][5];
            DataInputStream stream = new DataInputStream(loader.openStream(92));
            // Column 0 is the slot in the images row that this part is cut from, so parts and
            // loadImage must agree on that numbering.
            for (int i = 0; i < 638; i++) {
                partTable[i][0] = stream.readShort();   // Image index
                partTable[i][1] = stream.readShort();   // Source X
                partTable[i][2] = stream.readShort();   // Source Y
                partTable[i][3] = stream.readShort();   // Part width
                partTable[i][4] = stream.readShort();   // Part height
            }
            stream.close();
        } catch (IOException e) {
            // A failed read leaves no part table, so later lookups by part number fail rather than
            // use partial rows.
            AnimationManager.partTable = null;
            return false;
        }
        // The field is replaced only after every row was read.
        AnimationManager.partTable = partTable;
        return true;
    }

    // Loads animation data
    public static final boolean loadAnimations(ResourceLoader loader) {        
        try {
            short elementIds_[][]; 
            short animFrames_[][][][];
            DataInputStream data;
            elementIds_ = new short[359][];
            animFrames_ = new short[359][][][];
            data = new DataInputStream(loader.openStream(0));
            // Per animation the stream holds a frame count byte; per frame, an id short, an
            // element count byte and then the elements.
            for (int animNum = 0; animNum != 359; animNum++) {
                int frames;
                // readByte is signed, so counts above 127 read as negative and the array
                // allocation throws, which the Throwable catch turns into a false return.
                elementIds_[animNum] = new short[frames = data.readByte()];
                animFrames_[animNum] = new short[frames][][];

                // Cycle through frames
                for (int frameNum = 0; frameNum != frames; frameNum++) {
                    int elements;
                    // The frame id is kept apart from the element data and is only read back
                    // through getElement.
                    elementIds_[animNum][frameNum] = data.readShort();

                    animFrames_[animNum][frameNum] = new short[elements = data.readByte()][];

                    // Read the elements of this frame
                    for (int elementNum = 0; elementNum != elements; elementNum++) {
                        short part[], type;
                        // Every record keeps its type at index 0, and the shorts after it depend
                        // on that type.
                        switch (type = data.readByte()) {
                            case PART_P:
                            case MIRRORED_PART_P:
                                // Part number, then X,Y
                                part = new short[4];
                                // The part number is read first but stored at index 3 so that
                                // indexes 1 and 2 hold x and y for parts as for the box types, and
                                // getX and getY can treat them alike.
                                part[3] = data.readShort();
                                part[1] = data.readShort();
                                part[2] = data.readShort();
                                break;
                            case CLIP_P:
                            case 2:
                            case RECTOUTL_P:
                            case RECTFILL_P:
                            case ARCOUTL_P:
                            case ARCFILL_P:
                                // X,Y,W,H
                                part = new short[5];
                                part[1] = data.readShort();
                                part[2] = data.readShort();
                                part[3] = data.readShort();
                                part[4] = data.readShort();
                                break;
                            case ANCHOR_P:
                                // Anchor point X,Y
                                part = new short [3];
                                part[1] = data.readShort();
                                part[2] = data.readShort();
                                break;
                            case LINE_P:
                            case TRIANGLE_P:
                                // X1,Y1,X2,Y2
                                part = new short[5];
                                part[1] = data.readShort();
                                part[2] = data.readShort();
                                part[3] = data.readShort();
                                part[4] = data.readShort();
                                break;
                            case COLOR_P:
                                // Palette color index
                                part = new short[2];
                                // Read unsigned, so the index is 0 to 255 and setPaletteColor
                                // multiplies it by 3.
                                part[1] = (short) data.readUnsignedByte();
                                break;
                            default:
                                // Unknown types make the load fail below
                                part = null;
                                break;
                        }
                        part[0] = type;
                        animFrames_[animNum][frameNum][elementNum] = part;
                    }
                }
            }       
            data.close();

            // Both fields are set together and only after the whole stream was read, so a failed
            // load leaves any earlier tables in place.
            elementIds = elementIds_;
            animFrames = animFrames_;
        }
        catch (Throwable e) {
            System.out.println(e);
            return false;
        }
        return true;
    }


    // Loads an image into the image table, unless it is already loaded.
    public static final boolean loadImage(ResourceLoader resourceLoader, int resID) {
        int imgIndex = 0;

        // find the index in the table matching the image ResID you are looking for
        for (imgIndex = 0; imgIndex != 167; imgIndex++) {
            if (resID == ImageIds.RESOURCE_IDS[imgIndex]) {
                break;
            }
        }

        // The loop only reaches 167 when no entry matched.
        if (167 == imgIndex) {
            return false;
        }

        // An image already in its slot is not loaded again, and the method still returns true.
        if (images[0][imgIndex] == null) {
            // loads the requested image
            // if the image resource is invalid, NULL is returned
            Image image = ResourceLoader.loadImage(resID);
            // A null result is stored as well, so the slot stays empty and a later call tries the
            // load again.
            images[0][imgIndex] = image;
            if (image == null) {
                // return error
                return false;
            }
        }
        return true;
    }


    // Drops the reference to a loaded image
    public static final boolean releaseImage(int resID) {
        int imgIndex;

        // find the index in the table matching the image ResID you are looking for
        for (imgIndex = 0; imgIndex != 167; imgIndex++) {
            if (resID == ImageIds.RESOURCE_IDS[imgIndex]) {
                break;
            }
        }

        // unknown ResID
        if (167 == imgIndex) {
            return false;
        }

        // After this, part elements that use the slot are skipped when drawing until loadImage
        // fills it again.
        images[0][imgIndex] = null;

        return true;
    }
    
    /* 
     * Creates an empty sprite reference.
     */
    public static final SpriteRef createSpriteRef() {
        return new SpriteRef();
    }    
    // 
    // Draws the sprite's animation frame at the given location.
    //
    public static final void drawSprite(Graphics graphics, SpriteRef sprite, int x, int y) {
        // Uses the sprite's current animation and frame as they stand; a negative animation draws
        // nothing.
        drawAnimation(graphics, sprite.animation, sprite.frame, x, y);
    }


    /**
     * Draws one frame of an animation at the given position.
     * 
     * @param graphics
     * @param animationIndex
     * @param frameIndex
     * @param x
     * @param y
     */
    public static final void drawAnimation(Graphics graphics, int animationIndex, int frameIndex, int x, int y) {
        // A negative index means no animation is set, and nothing is drawn.
        if (animationIndex < 0) {
            return;
        }
        // Save previous clip region for restore
        int clipX, clipY, clipW, clipH;
        // CLIP_P elements narrow the clip with clipRect, which intersects it with the current
        // clip, so the caller's clip is saved here and restored after the loop.
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
        
        short frameSpec[] = null;
        Image images[] = AnimationManager.images[0];
        short partTable[][] = AnimationManager.partTable;
        
        // Elements are applied in stored order, so a COLOR_P element colors only the shapes after
        // it, and a CLIP_P element only limits what follows it.
        short frame[][] = animFrames[animationIndex][frameIndex];
        final int elements = frame.length;
        for (int elementIndex = 0; elementIndex != elements; elementIndex++) {
            frameSpec = frame[elementIndex];
            switch (frameSpec[0]) {
                case PART_P:
                case MIRRORED_PART_P:
                    short partNo = frameSpec[3];
                    short part[] = partTable[partNo];
                    // Get image segment
                    Image image = images[part[0] & 0xFFFF];

                    // A part whose image slot is empty is skipped without error.
                    if (null != image) {
                        int transMode;

                        // PART_P draws the part as stored; MIRRORED_PART_P draws it mirrored.
                        transMode = frameSpec[0] == PART_P ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;

                        // The region is anchored at its top left, so the element's x and y are
                        // offsets of that corner from the given position; with TRANS_MIRROR the
                        // region is flipped inside the same box.
                        graphics.drawRegion(image,
                            part[1],     // Image part's X
                            part[2],     // Image part's Y
                            part[3], // Image part width
                            part[4], // Image part height
                            transMode,  // Whether to mirror the image.
                            x + frameSpec[1],  // Part draw x
                            y + frameSpec[2],  // Part draw y
                            Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case CLIP_P:
                    graphics.clipRect(x + frameSpec[1], y + frameSpec[2],
                        frameSpec[3], frameSpec[4]);
                    break;
                case RECTOUTL_P:
                    // MIDP drawRect covers width + 1 by height + 1 pixels, so subtracting 1 makes
                    // the outline cover the same w by h area as a RECTFILL_P element with the same
                    // values.
                    graphics.drawRect(x + frameSpec[1], y + frameSpec[2],
                        frameSpec[3] - 1, frameSpec[4] - 1);
                    break;
                case RECTFILL_P:
                    graphics.fillRect(x + frameSpec[1], y + frameSpec[2],
                        frameSpec[3], frameSpec[4]);
                    break;
                case ARCOUTL_P:
                    // The same minus 1 as for rectangles keeps the outlined ellipse inside the w
                    // by h box that fillArc would fill.
                    graphics.drawArc(x + frameSpec[1], y + frameSpec[2],
                        frameSpec[3] - 1, frameSpec[4] - 1, 0, 360);
                    break;
                case ARCFILL_P:
                    graphics.fillArc(x + frameSpec[1], y + frameSpec[2],
                        frameSpec[3], frameSpec[4], 0, 360);
                    break;
                case LINE_P:
                    // Both ends are offsets from the draw position, not a start point plus a size.
                    graphics.drawLine(x + frameSpec[1], y + frameSpec[2],
                        x + frameSpec[3], y + frameSpec[4]);
                    break;
                case COLOR_P:
                    setPaletteColor(graphics, frameSpec[1]);
                    break;
                case TRIANGLE_P:
                    // The third vertex takes x from the first point and y from the second; for
                    // points (2,3) and (10,9) the vertices are (2,3), (10,9) and (2,9).
                    graphics.fillTriangle(x + frameSpec[1], y + frameSpec[2],
                        x + frameSpec[3], y + frameSpec[4],
                        x + frameSpec[1], y + frameSpec[4]);
                    break;
                default:
                    break;
            }
        }
        
        // Only the clip is restored; the color set by the last COLOR_P element stays on the
        // Graphics.
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws the shapes of a frame of an animation, scaled by fixed-point
     * factors and optionally mirrored horizontally. Image parts are skipped.
     * 
     * @param graphics
     * @param animationNum
     * @param frameNum
     * @param startX
     * @param startY
     * @param xScale
     * @param yScale
     * @param flip
     */
    public static final void drawAnimationAt(Graphics graphics, int animationNum, int frameNum, int startX, int startY, int xScale, int yScale, boolean flip) {    
        if (animationNum < 0) {
            return;
        }
        // Save previous clip region for restore
        int clipX, clipY, clipW, clipH;
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();

        short frameSpec[] = null;
        
        short frame[][] = animFrames[animationNum][frameNum];
 
        final int elements = frame.length;
 
        for (int elementIndex = 0; elementIndex != elements; elementIndex++) {
            frameSpec = frame[elementIndex];
            // Image parts, type 2 and anchors draw nothing here; only palette changes and shape
            // types go on.
            switch (frameSpec[0]) {
                case AnimationManager.PART_P:
                case AnimationManager.MIRRORED_PART_P:
                case 2:
                case AnimationManager.ANCHOR_P:
                    break;
                case AnimationManager.COLOR_P:
                    setPaletteColor(graphics, frameSpec[1]);
                    break;
                default:
                    // The value is shifted up 16 bits before the multiply, and 0xFFFF is added
                    // before shifting back, so any fractional rest rounds up: a product of 0x28000
                    // gives 0x37FFF, then 3, while 0x20000 gives 0x2FFFF, then 2.
                    final int x = FixedMath.multiply(getX(frameSpec) << 16, xScale) + 0xFFFF >> 16;
                    final int y = FixedMath.multiply(getY(frameSpec) << 16, yScale) + 0xFFFF >> 16;
                    final int width = FixedMath.multiply(getWidth(frameSpec) << 16, xScale) + 0xFFFF >> 16;
                    final int height = FixedMath.multiply(getHeight(frameSpec) << 16, yScale) + 0xFFFF >> 16;

                    // CLIP_P and LINE/box types reach this inner switch; CLIP_P matches no case,
                    // so no clip is applied here.
                    switch (frameSpec[0]) {
                        case AnimationManager.LINE_P:
                            // Mirroring negates both the offset and the length, so with x 4 and
                            // width 6 the line runs from startX - 4 to startX - 10 instead of
                            // startX + 4 to startX + 10.
                            graphics.drawLine(startX + (flip ? -x : x), startY + y, (startX + (flip ? -x : x)) + (flip ? -width : width), (startY + y) + height);
                            break;
                        case AnimationManager.RECTOUTL_P:
                            // A mirrored box must keep a positive width, so its left edge moves to
                            // -x - width: with x 4 and width 10 it spans startX - 14 to startX -
                            // 4.
                            graphics.drawRect(startX + (flip ? -x - width : x), startY + y, width, height);
                            break;
                        case AnimationManager.ARCOUTL_P:
                            graphics.drawArc(startX + (flip ? -x - width : x), startY + y, width, height, 0, 360);
                            break;
                        case AnimationManager.RECTFILL_P:
                            graphics.fillRect(startX + (flip ? -x - width : x), startY + y, width, height);
                            break;
                        case AnimationManager.ARCFILL_P:
                            graphics.fillArc(startX + (flip ? -x - width : x), startY + y, width, height, 0, 360);
                            break;
                        case AnimationManager.TRIANGLE_P:
                            // Same vertex rule as in drawAnimation: the third vertex takes the
                            // first point's x and the second point's y, mirrored with the others.
                            graphics.fillTriangle(startX + (flip ? -x : x), startY + y, (startX + (flip ? -x : x)) + (flip ? -width : width), (startY + y) + height, startX + (flip ? -x : x), (startY + y) + height);
                            break;
                    }
                    break;
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    /**
     * Sets the current color from the palette.
     * 
     * @param graphics
     * @param colorIndex
     */
    public static final void setPaletteColor(Graphics graphics, int colorIndex) {
        // Each color uses three bytes, so index 2 reads bytes 6, 7 and 8, and masking with 0xFF
        // turns the signed bytes back into 0 to 255.
        int startAt = (colorIndex * 3);
        
        graphics.setColor(palette[startAt]&0xFF,
          palette[startAt + 1]&0xFF,
          palette[startAt + 2]&0xFF);        
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Accessor Methods
    ////////////////////////////////////////////////////////////////////////////
    public static final int getElementCount(int anim) {
        // elementIds has one entry per frame, so this is the number of frames in the animation.
        return AnimationManager.elementIds[anim].length;
    }
    public static final short getElement(int anim, int frame) {
        // Returns the id short read before the frame's elements in loadAnimations.
        return AnimationManager.elementIds[anim][frame];
    }


    /**
     * Types with a position return index 1; COLOR_P and any other type give 0, so they add nothing
     * to the measurements below.
     */
    private static final int getX(short[] elementData) {
        switch (elementData[0]) {
            case PART_P:
            case CLIP_P:
            case 2:
            case RECTOUTL_P:
            case RECTFILL_P:
            case ARCOUTL_P:
            case ARCFILL_P:
            case ANCHOR_P:
            case LINE_P:
            case 9:
            case MIRRORED_PART_P:
            case TRIANGLE_P:
                return elementData[1];
            default:
                return 0;
        }
    }

    private static final int getY(short[] elementData) {
        switch (elementData[0]) {
            case PART_P:
            case CLIP_P:
            case 2:
            case RECTOUTL_P:
            case RECTFILL_P:
            case ARCOUTL_P:
            case ARCFILL_P:
            case ANCHOR_P:
            case LINE_P:
            case 9:
            case MIRRORED_PART_P:
            case TRIANGLE_P:
                return elementData[2];
            default:
                return 0;
        }
    }

    /**
     * For parts the width comes from the part table row, not from the element, because the element
     * stores only a part number.
     */
    private static final int getWidth(short[] elementData) {
        switch (elementData[0]) {
            case PART_P:
            case MIRRORED_PART_P:
                short partNumber = elementData[3];
                // Part table is image, x, y, width, height
                final short[] partInfo = partTable[partNumber & 0xFFFF];
                return partInfo[3];
            case CLIP_P:
            case 2:
            case RECTOUTL_P:
            case RECTFILL_P:
            case ARCOUTL_P:
            case ARCFILL_P:
                return elementData[3];
            case LINE_P:
                // For lines and triangles the width is x2 - x1 and can be negative when the second
                // point lies to the left.
                return elementData[3] -  elementData[1];
            case 9:
                return 0;
            case TRIANGLE_P:
                return elementData[3] -  elementData[1];
            default:
                return 0;
        }
    }

    private static final int getHeight(short[] elementData) {
        switch (elementData[0]) {
            case PART_P:
            case MIRRORED_PART_P:
                short partNumber = elementData[3];
                // Part table is image, x, y, width, height
                final short[] partInfo = partTable[partNumber & 0xFFFF];
                return partInfo[4];
            case CLIP_P:
            case 2:
            case RECTOUTL_P:
            case RECTFILL_P:
            case ARCOUTL_P:
            case ARCFILL_P:
                return elementData[4];
            case LINE_P:
                return elementData[4] -  elementData[2];
            case 9:
                return 0;
            case TRIANGLE_P:
                return elementData[4] -  elementData[2];
            default:
                return 0;
        }
    }

    /**
     * The width is the span from the smallest x to the largest x + width; a box at x -5 with width
     * 10 and a part at x 3 with width 8 give -5 to 11, so 16.
     */
    public static final int getAnimWidth(int animationIndex, int frameIndex) {
        final short frame[][] = animFrames[animationIndex][frameIndex];
        final int elements = frame.length;
        if (0 == elements) {
            return 0;
        }

        // Start values that any real element replaces on the first comparison.
        int lowestX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;

        for (int elementIndex = 0; elementIndex != elements; elementIndex++) {
            // Color changes have no position; anchors still count, as points of zero width.
            if (COLOR_P == frame[elementIndex][0]) {
                continue;
            }
            final int x = getX(frame[elementIndex]);
            final int width = getWidth(frame[elementIndex]);

            final int currOpp = x + width;

            if (x < lowestX) {
                lowestX = x;
            }
            if (currOpp > maxX) {
                maxX = currOpp;
            }
        }

        return maxX - lowestX;
    }

    /**
     * Same method as getAnimWidth on the y axis, using getY and getHeight.
     */
    public static final int getAnimHeight(int animationIndex, int frameIndex) {
        final short frame[][] = animFrames[animationIndex][frameIndex];
        final int elements = frame.length;
        if (0 == elements) {
            return 0;
        }

        int lowestY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int elementIndex = 0; elementIndex != elements; elementIndex++) {
            if (COLOR_P == frame[elementIndex][0]) {
                continue;
            }
            final int y = getY(frame[elementIndex]);
            final int height = getHeight(frame[elementIndex]);

            final int currOpp = y + height;

            if (y < lowestY) {
                lowestY = y;
            }
            if (currOpp > maxY) {
                maxY = currOpp;
            }
        }
        return maxY - lowestY;
    }

    /**
     * Writes the x and y of the anchorIndex-th anchor element of the frame into coords[0] and
     * coords[1], so coords needs at least two slots.
     */
    public static final boolean findAnchor(int[] coords,
      int animationIndex, int frameIndex, int anchorIndex) {
        final short[][] frame = animFrames[animationIndex][frameIndex];
        int anchorNum = 0;
        final int elements = frame.length;
        for (int i = 0; i != elements; i++) {
            // Scan for anchor points
            if (ANCHOR_P == frame[i][0]) {
                // Anchors are counted from 0 in stored order, and only ANCHOR_P elements count:
                // index 1 is the second anchor even if shapes lie between.
                if (anchorNum == anchorIndex) {
                    coords[0] = frame[i][1];
                    coords[1] = frame[i][2];
                    return true;
                }
                else {
                    anchorNum++;
                }
            }
        }
        // When the frame has fewer anchors than asked for, coords is zeroed and false tells the
        // caller not to use it.
        coords[0] = 0;
        coords[1] = 0;
        return false;
    }

    // Defining variables
    // Palette table, 3 bytes (RGB) per color
    private static byte[] palette;
    
    // Ordered as animation => frame
    // Note: These are *not* elements themselves: they're element ids
    private static short[][] elementIds;

    // Frame data, ordered like so:
    // Animation => frame => element => element values
    private static short[][][][] animFrames;
    /**
     * Rows are image slot, source x, source y, width, height, indexed by the part number stored at
     * index 3 of part elements.
     */
    private static short[][] partTable;
    // Table of images
    private static Image[][] images;
    static {
        // One row of 167 image slots, matching the length searched in RESOURCE_IDS; every slot
        // starts empty until loadImage fills it.
        images = new Image[1][];
        for (int i = 0; i < images.length; i++) {
            images[i] = new Image[167];
            for (int j = 0; j < 167; j++) {
                images[i][j] = null;
            }
        }
    }


}
