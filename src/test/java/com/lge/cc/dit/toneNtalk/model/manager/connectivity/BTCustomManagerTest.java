/*
 * Checks that findChipVendor maps headset names to a chipset type, with unknown names and null
 * giving NOT_SUPPORT. It also checks that connect refuses both a name mapped to SPP_BRCM and an
 * unknown name, so that no vendor link is recorded for the address.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager.CHIPSET_TYPE.NOT_SUPPORT;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager.CHIPSET_TYPE.SPP_BES;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager.CHIPSET_TYPE.SPP_BRCM;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager.CHIPSET_TYPE.SPP_CSR;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager.CHIPSET_TYPE.SPP_LORVEVEL;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager.CHIPSET_TYPE.SPP_RTK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BTCustomManagerTest {

    @Test
    public void headsetNamePicksItsChipVendor() {
        assertEquals(SPP_CSR, BTCustomManager.findChipVendor("LG HBS920"));
        assertEquals(SPP_LORVEVEL, BTCustomManager.findChipVendor("LG HBS835S"));
        assertEquals(SPP_BRCM, BTCustomManager.findChipVendor("LGW140"));
        assertEquals(SPP_RTK, BTCustomManager.findChipVendor("LG HBS-SL5"));
        assertEquals(SPP_BES, BTCustomManager.findChipVendor("LG HBS-FL7"));
        assertEquals(NOT_SUPPORT, BTCustomManager.findChipVendor("Car Kit"));
        // A null name is accepted and gives NOT_SUPPORT rather than throwing.
        assertEquals(NOT_SUPPORT, BTCustomManager.findChipVendor(null));

        // the Broadcom headset has no vendor link, and an unknown name none at all
        Application app = LinkTestEnv.setUp();
        // LinkTestEnv.setUp has just cleared BTCustomManager's static fields, so getInstance
        // builds a manager for this test's Application instead of one left from an earlier test.
        BTCustomManager manager = BTCustomManager.getInstance(app);
        assertFalse(manager.connect("LGW140", "00:11:22:33:44:55"));
        assertFalse(manager.connect("Car Kit", "00:11:22:33:44:55"));
        // Neither refused connect leaves the address connected.
        assertFalse(manager.isConnected("00:11:22:33:44:55"));
    }
}
