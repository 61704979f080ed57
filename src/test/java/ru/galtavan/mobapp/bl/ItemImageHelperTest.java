/*
 * Checks the photo URLs built from an item id. Each URL is a size folder (big, gen or small), then
 * two folders of id prefixes, then the id with the size's suffix and an optional index.
 */
package ru.galtavan.mobapp.bl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The photo URLs of the item card, its full-screen preview and the lists. */
public class ItemImageHelperTest {

    private static final String HOST = "http://fast.store.example/p/";

    @Test
    public void urlsNestThePhotoIdsPrefixesAndAddTheIndexAfterTheSizeSuffix() {
        // For 501001 the prefixes are "50" and "5010"; index 2 is appended as "_2" after the id.
        assertEquals(HOST + "big/50/5010/501001_2.jpg", ItemImageHelper.getBigImageUri(501001, 2));
        // Index 0 adds nothing to the file name.
        assertEquals(HOST + "gen/50/5010/501001.jpg", ItemImageHelper.getAverageImageUri(501001, 0));
        assertEquals(HOST + "small/50/5010/501001sbu_3.jpg", ItemImageHelper.getSmallImageUri(501001, 3));
        // The overload without an index gives the same name as index 0.
        assertEquals(HOST + "small/50/5010/501001sbu.jpg", ItemImageHelper.getSmallImageUri(501001));
    }

    @Test
    public void shortIdsTakeTheirPrefixesFromTheZeroPaddedIdAndLongIdsGetLongerPrefixes() {
        // 42 is padded to six digits, 000042, giving the folders 00 and 0000, while the file name
        // keeps the bare 42.
        assertEquals(HOST + "gen/00/0000/42.jpg", ItemImageHelper.getAverageImageUri(42));
        // A seven-digit id gets prefixes of 3 and 5 digits instead of 2 and 4.
        assertEquals(HOST + "big/123/12345/1234567_1.jpg", ItemImageHelper.getBigImageUri(1234567, 1));
    }
}
