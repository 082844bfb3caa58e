/*
 * GameMIDlet loads one player per resourceIds entry, so both arrays must keep the same length.
 */
package unnamed;

/**
 * Parallel tables: sound i is resource resourceIds[i] of type SoundManager.mimeTypes[mimeTypeIndices[i]].
 * Sound 0 is the looping music, sound 1 the effect.
 */
public interface SoundIds {
    short[] resourceIds = {171, 172};
    short[] mimeTypeIndices = {3, 3};
}
