/*
 * Declares constant short tables as interface fields, so any implementing class, such as the
 * resource loader, reads them without qualification.
 */
package unnamed;

public interface LookupTables {
    short[] keyMap = {2, 3, 1, 4, 135, 11, 12, 13, 14, 137, 5, 6, 7, 8, 9, 10, 136, 15, 16, 17, 18, 19, 20, 138, 0, 2};
    short[] frameIds = {317, 318, 314, 315, 316, 245};
    short[] tileIds = {193, 194, 192, 195, 196, 197, 198, 199, 200, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 217, 218, 180, 183};
    // Index identity lookup table
    short[] indices = {0, 1, 2, 3, 4, 5, 6, 7};
}
