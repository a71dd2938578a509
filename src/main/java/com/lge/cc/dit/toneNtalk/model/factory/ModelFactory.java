/*
 * Turns the model name a connected device reports into a new device-model object.
 * CreateConnectedModel normalizes the string, tests it with contains against the string form of
 * BaseModel.TYPE constants in a fixed order, and returns a model for the first match. Names that
 * contain HBS but match no check get an UndefinedModel, and names with HBM, HFB or MSB get a
 * BasicModel. Anything else, or a rejected input, yields null. No state is kept between calls.
 */
package com.lge.cc.dit.toneNtalk.model.factory;

import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.BasicModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1010Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1100Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1110Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1120Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1125Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1500Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS1700Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS2000Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS500Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS510Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS700Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS730Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS750Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS760Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS770Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS780Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS781Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS800Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS801Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS810Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS820Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS820SModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS830Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS835Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS835SModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS845Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS845SModel;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS850Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS900Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS910Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS912Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS920Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS925Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBS930Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSA100Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSA805Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSA80Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSAL4Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSAL5Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSF110Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSF120Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSFL7Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSS80Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSW120Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.HBSXL7Model;
import com.lge.cc.dit.toneNtalk.model.devicemodel.UndefinedModel;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;

/**
 * Holds only the static factory method. Each call builds a fresh model, so separate calls never
 * hand out the same instance or share its lists.
 */
public class ModelFactory {

    /**
     * This method returns the proper model depending on the model that is currently connected.
     *
     * @param strModel Device model that is currently connected
     * @return the model if parameter is valid, otherwise null
     */
    public static BaseModel CreateConnectedModel(String strModel) {
        // Only inputs accepted by StringUtil.checkString are processed; otherwise the else branch
        // logs and the method falls through to the final return null.
        if (StringUtil.checkString(strModel)) {
            // DO Model String Process

            if ((strModel == null) || strModel.isEmpty()) {
                // A null or empty input returns null here, before replace() or contains() is
                // called on it.
                return null;
            }

            // Strips spaces and hyphens and uppercases, so spelling variants collapse to one form;
            // for example "hbs-w120" and "HBS W120" both become "HBSW120". Uppercasing happens
            // before the suffix removal below, so a lowercase "_ble" is removed as well.
            String strModelName = strModel.replace(" ", "").replace("-", "").toUpperCase();
            // Drops the _BLE marker wherever it appears; for example "HBS-FL7_BLE" becomes
            // "HBSFL7", so the same model is chosen as for the plain name.
            strModelName = strModelName.replace("_BLE", "");
            // Removes _HEALTH as well, so "HBS1100_BLE_HEALTH" ends as "HBS1100"; either suffix
            // order gives the same result.
            strModelName = strModelName.replace("_HEALTH", "");


            // Matching is by substring and the first hit returns. Text around the model code
            // therefore does not block a match, and the order of these checks decides which model
            // wins when a name contains more than one TYPE string. A new, longer name must be
            // tested before any shorter TYPE string it contains.
            if (strModelName.contains(BaseModel.TYPE.HBS700.toString())) {
                // HBS700
                return new HBS700Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS730.toString())) {
                // HBS730
                return new HBS730Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS750.toString())) {
                // HBS750
                return new HBS750Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS760.toString())) {
                // HBS760
                return new HBS760Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS800.toString())) {
                // HBS800
                return new HBS800Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS801.toString())) {
                // HBS801
                return new HBS801Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS810.toString())) {
                // HBS810
                return new HBS810Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS850.toString())) {
                // HBS850
                return new HBS850Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS900.toString())) {
                // HBS900
                return new HBS900Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS770.toString())) {
                // HBS770
                return new HBS770Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS910.toString())) {
                // HBS910
                return new HBS910Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS912.toString())) {
                // HBS912
                return new HBS912Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1100.toString())) {
                // HBS1100
                return new HBS1100Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1110.toString())) {
                // HBS1110
                return new HBS1110Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS2000.toString())) {
                // HBS2000
                return new HBS2000Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBSA100.toString())) {
                // HBSA100
                return new HBSA100Model();
            }

            // HBSA805 must be checked before HBSA80, whose name it contains
            if (strModelName.contains(BaseModel.TYPE.HBSA805.toString())) {
                // HBSA805
                return new HBSA805Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBSA80.toString())) {
                // HBSA80
                return new HBSA80Model();
            }

            // HBS820S is tested before HBS820 for the same reason as HBSA805 above: if the two
            // were swapped, a name containing both strings would always get HBS820Model.
            if (strModelName.contains(BaseModel.TYPE.HBS820S.toString())) {
                // HBS820S
                return new HBS820SModel();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS820.toString())) {
                // HBS820
                return new HBS820Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBSF110.toString())) {
                // HBSF110
                return new HBSF110Model();
            }

            // A match here yields an HBSF120Model, whose TWSModel base supplies the TWS
            // classification.
            if (strModelName.contains(BaseModel.TYPE.HBSF120.toString())) {
                // HBSF120
                return new HBSF120Model();
            }

            // HBS780 is tested before HBS781; the order only matters for a name that contains both
            // strings.
            if (strModelName.contains(BaseModel.TYPE.HBS780.toString())) {
                // HBS780
                return new HBS780Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS781.toString())) {
                // HBS781
                return new HBS781Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBSW120.toString())) {
                // HBSW120
                return new HBSW120Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS920.toString())) {
                // HBS920
                return new HBS920Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS925.toString())) {
                // HBS925
                return new HBS925Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS500.toString())) {
                // HBS500
                return new HBS500Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS510.toString())) {
                // HBS510
                return new HBS510Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBSS80.toString())) {
                // HBSS80
                return new HBSS80Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS830.toString())) {
                // HBS830
                return new HBS830Model();
            }

            // HBS835S must be checked before HBS835, whose name it contains
            if (strModelName.contains(BaseModel.TYPE.HBS835S.toString())) {
                // HBS835S
                return new HBS835SModel();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS835.toString())) {
                // HBS835
                return new HBS835Model();
            }

            // Both the SL5 and PL5 spellings map to HBS845Model, whose class name differs from
            // either TYPE name; there is no separate check against an HBS845 string.
            if (strModelName.contains(BaseModel.TYPE.HBSSL5.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPL5.toString())) {
                // HBSSL5
                return new HBS845Model();
            }

            // SL6S and PL6S likewise map to HBS845SModel. This test comes after the SL5 one, so a
            // name containing both an SL5 and an SL6S string would get HBS845Model.
            if (strModelName.contains(BaseModel.TYPE.HBSSL6S.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPL6S.toString())) {
                // HBSSL6S
                return new HBS845SModel();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS930.toString())) {
                // HBS930
                return new HBS930Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1010.toString())) {
                // HBS1010
                return new HBS1010Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1120.toString())) {
                // HBS1120
                return new HBS1120Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1125.toString())) {
                // HBS1125
                return new HBS1125Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1500.toString())) {
                // HBS1500
                return new HBS1500Model();
            }

            if (strModelName.contains(BaseModel.TYPE.HBS1700.toString())) {
                // HBS1700
                return new HBS1700Model();
            }

            // Neck string
            if (strModelName.contains(BaseModel.TYPE.HBSXL7.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPL7.toString())) {
                // HBSXL7
                return new HBSXL7Model();
            }

            // The AL4 and PAL4 spellings both map to HBSAL4Model. The XL7/PL7 test just above
            // returns first if a name also contains one of those strings.
            if (strModelName.contains(BaseModel.TYPE.HBSAL4.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPAL4.toString())) {
                // HBSAL4
                return new HBSAL4Model();
            }

            // AL5 and PAL5 map to HBSAL5Model in the same way, after the AL4 test.
            if (strModelName.contains(BaseModel.TYPE.HBSAL5.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPAL5.toString())) {
                // HBSAL5
                return new HBSAL5Model();
            }

            // TWS
            if (strModelName.contains(BaseModel.TYPE.HBSFL7.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPFL7.toString())
                    || strModelName.contains(BaseModel.TYPE.HBSPFL7P.toString())) {
                // HBSFL7
                return new HBSFL7Model();
            }

            // Catch-all for HBS names. It must stay after every specific check, because any name
            // containing HBS returns here and the tests below never run; a name containing both
            // HBS and HBM, for example, gets an UndefinedModel.
            if (strModelName.contains("HBS")) {
                return new UndefinedModel();
            }

            // Reached only for names without HBS. Any of the substrings HBM, HFB or MSB anywhere
            // in the normalized name yields a BasicModel.
            if (strModelName.contains("HBM")|| strModelName.contains("HFB")
                    || strModelName.contains("MSB")) {
                return new BasicModel();
            }

        } else {
            // Only logs; execution continues to the shared return null below.
            Logging.d("DeviceModel Info strModel is null");
        }
        // Reached on a rejected input and on any normalized name that matches none of the tests,
        // including the HBS, HBM, HFB and MSB fallbacks.
        return null;
    }

}
