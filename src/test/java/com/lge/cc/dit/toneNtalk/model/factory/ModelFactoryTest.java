/*
 * Checks how ModelFactory.CreateConnectedModel maps a headset name to a model class; modelOf
 * reduces the result to its class and keeps null as null. One test requires a longer name to win
 * over a shorter name it contains. The other requires differently written names to reach the same
 * model, and checks the fallbacks: UndefinedModel for an unknown HBS number, BasicModel for the
 * HBM name, and null for an unrelated or empty name.
 */
package com.lge.cc.dit.toneNtalk.model.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lge.cc.dit.toneNtalk.model.devicemodel.BasicModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS820Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS820SModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS835Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS835SModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS845SModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSA805Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSA80Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSF110Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSFL7Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.UndefinedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelFactoryTest {

    private static Class<?> modelOf(String name) {
        Object model = ModelFactory.CreateConnectedModel(name);
        return model == null ? null : model.getClass();
    }

    @Test
    public void longerModelNamesWinOverTheShorterNamesTheyContain() {
        // "HBS820" is contained in "HBS820S", so matching the shorter name first would wrongly
        // give HBS820Model here.
        assertEquals(HBS820SModel.class, modelOf("LG HBS820S"));
        assertEquals(HBS820Model.class, modelOf("LG HBS820"));
        assertEquals(HBSA805Model.class, modelOf("LG HBS-A805"));
        assertEquals(HBSA80Model.class, modelOf("LG HBS-A80"));
        assertEquals(HBS835SModel.class, modelOf("LG HBS835S"));
        assertEquals(HBS835Model.class, modelOf("LG HBS835"));
    }

    @Test
    public void namesAreNormalisedBeforeMatchingAndUnknownNamesFallBack() {
        // Lower case and a "_BLE" suffix still give HBSFL7Model.
        assertEquals(HBSFL7Model.class, modelOf("hbs-fl7_BLE"));
        assertEquals(HBSFL7Model.class, modelOf("LG HBS-PFL7P"));
        assertEquals(HBSF110Model.class, modelOf("LG HBS F110"));
        assertEquals(HBS845SModel.class, modelOf("LG HBS-PL6S"));
        assertEquals(UndefinedModel.class, modelOf("LG HBS-999"));
        assertEquals(BasicModel.class, modelOf("LG HBM-280"));
        // Names outside the known families give no model at all.
        assertNull(modelOf("Car Audio"));
        assertNull(modelOf(""));
    }
}
