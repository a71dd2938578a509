/*
 * Checks how update and connection error codes are turned into messages. A known code gives its
 * hex form, its name and a description. An unknown code gives its decimal number with null for
 * both name and description.
 */
package com.realsil.sdk.dfu.errors;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void updateAndConnectionCodesReadAsTheirNamesAndUnknownCodesAsNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        // 1028 is 0x0404. Update codes show the decimal in brackets after the hex, while the
        // connection code below shows hex only.
        assertEquals("Update failed: 0x0404(1028) ERROR_GATT_READ_NOT_PERMITTED (GATT: read not permitted)",
                ErrorMessages.getErrorMessage(context, 1028));
        assertEquals("Update failed: 0x0001 CONNECT_FAILED (The connection could not be made)",
                ErrorMessages.getConnectionErrorMessage(context, 1));
        // 7777 has no entry, so its number is printed plainly and the name and description lookups
        // give null.
        assertEquals("Update failed: 7777 null (null)", ErrorMessages.getErrorMessage(context, 7777));
        assertEquals("Update failed: 99 null (null)", ErrorMessages.getConnectionErrorMessage(context, 99));
    }
}
