/*
 * Round-trips defects and their parts through an Android Parcel under Robolectric. Each test
 * writes objects, rewinds the parcel, then rebuilds them through the types' CREATOR fields and
 * compares fields. The first test builds a defect from a parsed XML element that holds only an id
 * and a state, so its address, send date and photos are all absent. The second writes three typed
 * arrays and must read them back in the same order.
 */
package ru.velmevik.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/** Defects and their parts as they pass between screens, through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    @Test
    public void defectWithoutAddressDatesOrPicturesCrossesAParcel() throws Exception {
        // The XML carries only an id and a coded state, so the parcel code must handle null
        // address and date fields on both the write and the read side.
        RJDefect defect = new RJDefect(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<hole><id>5</id><state code=\"fresh\">Новый</state></hole>")))
                .getDocumentElement());
        assertEquals(0, defect.getPhotoCount());
        Parcel parcel = Parcel.obtain();
        defect.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to zero before
        // reading; without this the read would start past everything written.
        parcel.setDataPosition(0);
        RJDefect read = RJDefect.CREATOR.createFromParcel(parcel);
        assertEquals("5", read.getDefectId());
        assertEquals(RJDefectStatus.FRESH, read.getStatus());
        assertNull(read.getAddress());
        assertNull(read.getDateSent());
    }

    @Test
    public void statesTypesAndPictureLinksCrossAParcelAsArrays() {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new RJState[] {new RJState(RJDefectStatus.FIXED, "Исправлен")}, 0);
        parcel.writeTypedArray(new RJType[] {new RJType(RJDefectType.HATCH, "Люк")}, 0);
        parcel.writeTypedArray(new RJPictureLink[] {new RJPictureLink("9", "/p/9_1.jpg", 3)}, 0);
        parcel.setDataPosition(0);
        // A Parcel is read sequentially, so the arrays come back in the order they were written:
        // states, then types, then picture links.
        assertEquals(RJDefectStatus.FIXED, parcel.createTypedArray(RJState.CREATOR)[0].getCode());
        assertEquals(RJDefectType.HATCH, parcel.createTypedArray(RJType.CREATOR)[0].getCode());
        assertEquals("/p/9_1.jpg", parcel.createTypedArray(RJPictureLink.CREATOR)[0].getPictureLink());
    }
}
