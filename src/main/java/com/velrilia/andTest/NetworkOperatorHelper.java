/*
 * Turns a numeric mobile country code (MCC) and mobile network code (MNC) into a country name and
 * an operator name held in an OperatorInfo. getOperatorInfo first looks both codes up in fixed
 * nested switch tables. It then fills any field that is still empty from static fallbacks, then
 * from formatted raw codes, and finally lets a non-empty caller title replace the operator. The
 * fallbacks are shared static state written by updateFromTelephony, which reads the registered
 * network through TelephonyManager, and by update, which takes SIM values; both pass two-letter
 * ISO codes through getCountryName. Until one of those writers has run, the fallbacks still hold
 * their initial values and add nothing to a lookup.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velrilia.andInfo.R;

import java.util.Locale;

/**
 * All members are static, so the class is used without instances and its fallback fields are a
 * single set shared by every caller in the process.
 */
public class NetworkOperatorHelper {

    /**
     * MNC from the last successful parse in updateFromTelephony. Integer.MAX_VALUE means nothing
     * has been read yet. getOperatorInfo only compares against this field when its own mnc is not
     * Integer.MAX_VALUE, so the initial value can never produce a match.
     */
    public static int   networkCode            = Integer.MAX_VALUE;
    /** Last MCC read by updateFromTelephony, stored together with networkCode. */
    public static int   networkCountryCode     = Integer.MAX_VALUE;
    /**
     * Country name from the last updateFromTelephony or update call that produced a non-empty
     * name. getOperatorInfo copies it into a result whose table lookup left the country empty. Its
     * empty initial value fails that method's non-empty test for known MCCs.
     */
    public static String fallbackCountry  = "";
    /**
     * Operator name from whichever of updateFromTelephony or update wrote last. getOperatorInfo
     * borrows it in two cases: when its MCC and MNC equal networkCountryCode and networkCode, or,
     * from API level 28 on, for an unknown MNC on the active slot one.
     */
    public static String fallbackOperator = "";

    /**
     * Builds the country and operator strings for one MCC/MNC pair, using Integer.MAX_VALUE
     * throughout as the marker for an unknown code. isSlotOneActive only matters on API level 28
     * and above, where it lets unknown codes take the fallbacks. operatorTitle, when non-empty,
     * wins over every other source of operator text. A new OperatorInfo is built on each call, and
     * the static fields are only read here, never written.
     */
    public static OperatorInfo getOperatorInfo(Context context, int mcc, int mnc, boolean isSlotOneActive, String operatorTitle)
    {
        // Both fields start as empty strings. This means every later TextUtils.isEmpty and
        // length() check works on a non-null value, and an unmatched code leaves exactly "" for
        // the fallback stage to detect.
        OperatorInfo i = new OperatorInfo();
        i.country = "";
        i.operator = "";
        // A 0/0 pair is read as "no codes" and both values become the Integer.MAX_VALUE marker.
        // Only the pair is converted. MCC 0 with MNC 5 stays as given and misses every country
        // case; when no fallback country is stored and showRawCodes is set, it later shows as
        // "country 000".
        if((mcc == 0) && (mnc == 0))
        {
            mcc = Integer.MAX_VALUE;
            mnc = Integer.MAX_VALUE;
        }
        // Everything up to the title override sits in one try. An exception anywhere, for example
        // from a resource lookup or String.format, skips the remaining steps and keeps whatever
        // fields were set so far; the title override below still applies.
        try
        {
            // The outer switch picks the country from the MCC and each inner switch picks the
            // operator from the MNC. Neither level has a default branch, so a code with no case
            // leaves its field as "", which the fallback and raw-code steps after the switch then
            // fill.
            switch(mcc)
            {
                // MCC 235 gets the same country text as 234, but only one MNC is listed. MCC 235
                // with MNC 3, for example, leaves the table with an empty operator.
                case 235: i.country = "UK";  //UK provider...
                    switch(mnc)
                    {
                        case 2: i.operator = "EE";
                            break;
                    }
                    break;
                // Some countries, such as this one, come from string resources through
                // context.getString, so their text follows the app's resources and locale; most
                // others are fixed English literals. These resource lookups are one reason the
                // method needs a Context.
                case 250: i.country = context.getString(R.string.russia);     //Russia provider...
                    // MNCs are matched by integer value only. An MNC written as 01 and one written
                    // as 001 are both 1 once held as an int, and they reach the same case.
                    switch(mnc)
                    {
                        case 1:
                            i.operator = "MTS";
                            break;
                        case 2:
                            i.operator = "Megafon";
                            break;
                        case 3:
                            i.operator = "NCC";
                            break;
                        case 4:
                            i.operator = "Sibchallenge";
                            break;
                        case 5:
                            i.operator = "Yenisey Telecom";
                            break;
                        case 7:
                            i.operator = "ZAO SMARTS";
                            break;
                        case 10:
                            i.operator = "DTC/Don Telecom";
                            break;
                        case 11:
                            i.operator = "Orensot";
                            break;
                        case 12:
                            i.operator = "Baykal Westcom";
                            break;
                        case 13:
                            i.operator = "Kuban GSM";
                            break;
                        // Separate cases in one block can assign the same string, as this one does
                        // with case 7 above. The mapping from MNC to operator text is many-to-one,
                        // so the text alone cannot recover the code.
                        case 15:
                            i.operator = "ZAO SMARTS";
                            break;
                        case 16:
                            i.operator = "NTC";
                            break;
                        case 17:
                            i.operator = "UralTel";
                            break;
                        case 19:
                            i.operator = "OJSC Altaysvyaz";
                            break;
                        case 20:
                            i.operator = "Tele2/ECC/Volgogr";
                            break;
                        case 28:
                            i.operator = "BeeLine/VimpelCom";
                            break;
                        case 35:
                            i.operator = "MOTIV/LLC Ekaterinburg-2000";
                            break;
                        case 39:
                            i.operator = "UralTel";
                            break;
                        case 44:
                            i.operator = "StavTelesot";
                            break;
                        case 92:
                            i.operator = "Printelefone";
                            break;
                        case 93:
                            i.operator = "Telecom XXL";
                            break;
                        case 99:
                            i.operator = "BeeLine/VimpelCom";
                            break;
                    }
                    break;
                // MCC 234 shares its country string with 235. getCountryName maps the ISO code GB
                // to a longer name, so the country text for the same place can differ depending on
                // whether the table or the fallback supplied it.
                case 234: i.country = "UK";  //UK provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "Mapesbury";
                            break;
                        // Stacked labels with no statements between them fall through to the one
                        // assignment that follows, so MNC 2, 10 and 11 all yield the same
                        // operator.
                        case 2:
                        case 10:
                        case 11: i.operator = "O2";
                            break;
                        case 3: i.operator = "Airtel/Vodafone";
                            break;
                        case 7:
                        case 92: i.operator = "Cable and Wireless";
                            break;
                        case 8: i.operator = "OnePhone";
                            break;
                        case 9: i.operator = "Tismi";
                            break;
                        case 12: i.operator = "Railtrack";
                            break;
                        case 14: i.operator = "HaySystems";
                            break;
                        case 15: i.operator = "Vodafone";
                            break;
                        case 16: i.operator = "Opal Telecom";
                            break;
                        case 17: i.operator = "FlexTel";
                            break;
                        case 18: i.operator = "Cloud9/wire9";
                            break;
                        case 19: i.operator = "PMN/Teleware";
                            break;
                        case 20:
                        case 94: i.operator = "H3G Hutchinson";
                            break;
                        case 22: i.operator = "Routotelecom";
                            break;
                        case 23: i.operator = "Vectofone Mobile Wifi";
                            break;
                        case 24: i.operator = "Stour Marine";
                            break;
                        case 25: i.operator = "Truphone";
                            break;
                        case 26: i.operator = "Lycamobile";
                            break;
                        case 27: i.operator = "Vodafone";
                            break;
                        case 28: i.operator = "Marthon Telecom";
                            break;
                        case 30:
                        case 31:
                        case 32: i.operator = "EE/T-Mobile";
                            break;
                        case 33:
                        case 34: i.operator = "EE/Orange";
                            break;
                        case 35: i.operator = "JSC Ingenicum";
                            break;
                        case 36: i.operator = "Cable and Wireless Isle of Man";
                            break;
                        case 37: i.operator = "Synectiv Ltd.";
                            break;
                        case 50:
                        case 51: i.operator = "Jersey Telecom";
                            break;
                        case 55: i.operator = "Guernsey Telecoms";
                            break;
                        case 57: i.operator = "Sky UK Limited";
                            break;
                        case 58: i.operator = "Manx Telecom";
                            break;
                        case 75: i.operator = "Inquam Telecom";
                            break;
                        case 76:
                        case 77:
                            i.operator = "BT";
                            break;
                        case 78: i.operator = "Wave Telecom Ltd";
                            break;
                        case 91: i.operator = "Vodafone";
                            break;
                    }
                    break;


                // The block for MCC 310 mixes two- and three-digit MNC values and lists them out
                // of numeric order. A Java switch matches by value, so the order of cases does not
                // change the result.
                case 310: i.country = "United States";  //Cell phone provider...
                    switch(mnc)
                    {
                        // Example: MCC 310 with MNC 16 lands here. A network code spelled "016" is
                        // also 16 once parsed, so this one case covers both spellings.
                        case 16: i.operator = "Leap Wireless";
                            break;
                        case 34: i.operator = "Nevada Wireless";
                            break;
                        case 90: i.operator = "Edge Wireless";
                            break;

                        // Three-digit MNC values such as 100 sit beside two-digit ones in the same
                        // switch. This works because the MNC is compared as a plain int.
                        case 100: i.operator = "Plateau Telecommunications";
                            break;
                        case 350: i.operator = "Mohave Cellular";
                            break;
                        case 46: i.operator = "Simmetry";
                            break;
                        case 570: i.operator = "MTPCS";
                            break;
                        case 780: i.operator = "Message Express / Airlink PCS";
                            break;
                        case 900: i.operator = "Cable & Communications";
                            break;

                        case 10:
                        case 12:
                        case 13: i.operator = "Verizon Wireless";
                            break;
                        case 11: i.operator = "Northstar";
                            break;
                        case 670: i.operator = "Northstar";
                            break;
                        case 910: i.operator = "Verizon Wireless";
                            break;
                        case 920: i.operator = "Get Mobile";
                            break;
                        case 120: i.operator = "Sprint Spectrum";
                            break;
                        case 590: i.operator = "Verizon Wireless";
                            break;
                        case 890: i.operator = "Verizon Wireless";
                            break;

                        case 4: i.operator = "Verizon Wireless";
                            break;
                        case 6:
                        case 60: i.operator = "Consolidated Telcom";
                            break;
                        case 130: i.operator = "North Carolina RSA";
                            break;
                        case 180: i.operator = "Cingular Wireless";
                            break;
                        case 290: i.operator = "NEP Cellcorp";
                            break;
                        // Sixteen labels fall through to one assignment here. Java rejects the
                        // same label twice in one switch, so none of these values can also be
                        // claimed by another case in this block.
                        case 31:
                        case 160:
                        case 200:
                        case 210:
                        case 220:
                        case 230:
                        case 240:
                        case 250:
                        case 260:
                        case 270:
                        case 280:
                        case 300:
                        case 310:
                        case 330:
                        case 660:
                        case 800: i.operator = "T-Mobile";
                            break;
                        case 320: i.operator = "Smith Bagley";
                            break;
                        case 480: i.operator = "Choice Phone";
                            break;
                        case 360: i.operator = "Cellular Network";
                            break;
                        case 400: i.operator = "Minnesota South. / Hickory";
                            break;
                        case 420: i.operator = "Cincinnati Bell";
                            break;
                        case 430: i.operator = "GCI Communication";
                            break;
                        case 40: i.operator = "Matanuska Tel.";
                            break;
                        case 440: i.operator = "Dobson Cellular";
                            break;
                        case 450: i.operator = "Northeast Colorado";
                            break;
                        case 500: i.operator = "Public Service Cellular";
                            break;
                        case 510: i.operator = "Airtel Wireless";
                            break;
                        case 150:
                        case 170:
                        case 380:
                        case 410:
                        case 560:
                        case 680:
                        case 980:
                        case 70: i.operator = "AT&T";
                            break;
                        case 580: i.operator = "PCS ONE";
                            break;
                        case 600: i.operator = "New-Cell";
                            break;
                        case 610: i.operator = "Elkhart / Epic Touch";
                            break;
                        case 620: i.operator = "Coleman County Telecom";
                            break;
                        case 650: i.operator = "Jasper";
                            break;
                        case 690: i.operator = "Keystone Wireless";
                            break;
                        case 700: i.operator = "Cross Valliant Cellular";
                            break;
                        case 710: i.operator = "Arctic Slope";
                            break;
                        case 740: i.operator = "Telemetrix";
                            break;
                        case 750: i.operator = "East Kentucky Network";
                            break;
                        case 760: i.operator = "Panhandle Telephone";
                            break;
                        case 770: i.operator = "Iowa Wireless";
                            break;
                        case 830: i.operator = "Caprock";
                            break;
                        case 850: i.operator = "Aeris";
                            break;
                        case 860: i.operator = "Texas RSA";
                            break;
                        case 870: i.operator = "Kaplan";
                            break;
                        case 940: i.operator = "Poka Lambro Telco";
                            break;
                        case 990: i.operator = "E.N.M.R. Telephone";
                            break;
                    }
                    break;
                // Each MCC has its own inner switch, so the same MNC can mean different things.
                // MNC 220 gives one operator under 310 and a different one here under 311.
                case 311: i.country = "United States";  //Cell phone provider...
                    switch(mnc)
                    {
                        // The runs 270 to 289 and 480 to 489 are written out one value at a time
                        // because a Java switch has no range syntax. A value just outside a run,
                        // such as 290, finds no case and leaves the operator empty.
                        case 110:
                        case 390:
                        case 270:
                        case 271:
                        case 272:
                        case 273:
                        case 274:
                        case 275:
                        case 276:
                        case 277:
                        case 278:
                        case 279:
                        case 280:
                        case 281:
                        case 282:
                        case 283:
                        case 284:
                        case 285:
                        case 286:
                        case 287:
                        case 288:
                        case 289:
                        case 480:
                        case 481:
                        case 482:
                        case 483:
                        case 484:
                        case 485:
                        case 486:
                        case 487:
                        case 488:
                        case 489: i.operator = "Verizon Wireless";
                            break;
                        case 220: i.operator = "United States Cellular";
                            break;
                        case 10:
                        case 920:
                        case 20: i.operator = "Missouri RSA";
                            break;
                        case 50:
                        case 830: i.operator = "Thumb Cellular";
                            break;
                        case 70: i.operator = "Wisconsin RSA";
                            break;
                        case 140: i.operator = "Cross Wireless";
                            break;
                        case 170: i.operator = "PetroCom";
                            break;
                        case 260: i.operator = "SLO Cellular / Cellular One";
                            break;
                        case 300: i.operator = "Nexus Communications";
                            break;
                        case 310:
                            i.operator = "Lamar County Cellular";
                            break;
                        case 311:
                            i.operator = "Farmers";
                            break;
                        case 330: i.operator = "Michigan Wireless";
                            break;
                        case 340: i.operator = "Illinois Valley Cellular RSA";
                            break;
                        case 350: i.operator = "Sagebrush Cellular";
                            break;
                        case 370: i.operator = "GCI Communication";
                            break;
                        case 410: i.operator = "Iowa RSA";
                            break;
                        case 420: i.operator = "Northwest Missouri Cellular";
                            break;
                        case 440:
                        case 800:
                        case 810: i.operator = "Bluegrass Wireless";
                            break;
                        case 460: i.operator = "Fisher Wireless";
                            break;
                        case 490:
                        case 870:
                        case 880: i.operator = "Sprint Spectrum";
                            break;
                        case 500: i.operator = "Cambridge Telephone";
                            break;
                        case 590: i.operator = "California RSA";
                            break;
                        case 610: i.operator = "North Dakota Network";
                            break;
                        case 650: i.operator = "United Wireless";
                            break;
                        case 670: i.operator = "Pine Belt Cellular";
                            break;
                        case 710: i.operator = "Northeast Wireless";
                            break;
                        case 860: i.operator = "Uintah Basin Electronics";
                            break;
                        case 120: i.operator = "Choice Phone";
                            break;
                    }
                    break;
                case 312: i.country = "United States";
                    switch(mnc)
                    {
                        case 10:
                        case 220: i.operator = "Missouri RSA";
                            break;
                        case 30: i.operator = "Cross Wireless";
                            break;
                        case 40: i.operator = "Custer Telephone";
                            break;
                        case 90: i.operator = "Allied Wireless";
                            break;
                        case 120:
                        case 130: i.operator = "East Kentucky Network";
                            break;
                        case 170: i.operator = "Iowa RSA";
                            break;
                        case 180: i.operator = "Keystone Wireless";
                            break;
                        case 230: i.operator = "North Dakota Network";
                            break;
                        case 190:
                        case 530: i.operator = "Sprint Spectrum";
                            break;
                        case 280:
                        case 270: i.operator = "Cellular Network Partnership";
                            break;
                        case 290: i.operator = "Uintah Basin Electronics ";
                            break;
                    }
                    break;
                // MCC 316 lists just two MNCs, so most codes under it rely on the fallback or the
                // raw-code output for the operator.
                case 316: i.country = "United States";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 10: i.operator = "Sprint Spectrum";
                            break;
                        case 11: i.operator = "Southern Communications Services";
                            break;
                    }
                    break;


                // As with 250, this country name comes from a string resource rather than a
                // literal.
                case 262: i.country = context.getString(R.string.germany);//Cell phone provider...
                    switch(mnc)
                    {
                        case 10: i.operator = "DB Netz AG";
                            break;
                        case 16: i.operator = "Telogic/ViStream";
                            break;
                        case 13: i.operator = "Mobilcom";
                            break;
                        case 14: i.operator = "Group 3G UMTS";
                            break;
                        case 9:
                        case 4:
                        case 2: i.operator = "Vodafone D2";
                            break;
                        case 1:
                        case 6: i.operator = "T-mobile/Telekom";
                            break;
                        case 3:
                        case 5:
                        case 12:
                        // The braces only open a block. The break inside still exits the inner
                        // switch, so this case behaves like the unbraced ones around it.
                        case 17: {i.operator = "E-Plus"; break;}
                        case 7:
                        case 8:
                        case 11: i.operator = "O2";
                            break;
                        case 42: i.operator = "Vodafone D2";
                            break;
                        case 43: i.operator = "Lycamobile";
                            break;
                        case 20:
                        // MNC 20 and 77 are listed apart from the earlier group but assign the
                        // same operator text.
                        case 77: {i.operator = "E-Plus"; break;}
                    }
                    break;

                // Every MNC in the MCC 302 block has three digits. A two-digit value such as 22
                // matches nothing here and leaves the operator empty.
                case 302: i.country = "Canada";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 220: i.operator = "Telus Mobility";
                            break;
                        case 370: i.operator = "FIDO";
                            break;
                        case 380: i.operator = "DMTS Mobility";
                            break;
                        case 490: i.operator = "WIND";
                            break;
                        case 500: i.operator = "Videotron";
                            break;
                        case 780:
                        case 680: i.operator = "Sask Tel Mobility";
                            break;
                        case 610: i.operator = "Bell Mobility";
                            break;
                        case 710: i.operator = "Globalstar";
                            break;
                        case 320: i.operator = "Mobilicity";
                            break;
                        case 361:
                        case 360: i.operator = "Clearnet";
                            break;
                        case 720: i.operator = "Rogers AT&T Wireless";
                            break;
                        case 760: i.operator = "Public Mobile";
                            break;
                        case 651: i.operator = "Bell Mobility";
                            break;
                        case 652: i.operator = "BC Tel Mobility";
                            break;
                        case 653: i.operator = "Telus Mobility";
                            break;
                        case 654: i.operator = "Sask Tel Mobility";
                            break;
                        case 655: i.operator = "MTS Mobility";
                            break;
                        case 656: i.operator = "Tbay Mobility";
                            break;
                        case 657: i.operator = "Quebectel Mobility";
                            break;
                        case 630: i.operator = "Bell Aliant";
                            break;
                        case 640: i.operator = "Latitude Wireless";
                            break;
                        case 701: i.operator = "NB Tel Mobility";
                            break;
                        case 702: i.operator = "MT&T Mobility";
                            break;
                        case 703: i.operator = "New Tel Mobility";
                            break;
                        case 660: i.operator = "MTS Mobility";
                            break;
                        case 670: i.operator = "CityWest Mobility";
                            break;
                    }
                    break;

                // The MCC 505 block has no case for MNC 8, 10 or 15, among others. Those leave the
                // operator empty for the fallback stage.
                case 505: i.country = "Australia";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "Telstra";
                            break;
                        case 2: i.operator = "Optus";
                            break;
                        case 7:
                        case 3: i.operator = "Vodafone";
                            break;
                        case 4: i.operator = "Department of Defense";
                            break;
                        case 5: i.operator = "Ozitel";
                            break;
                        case 6: i.operator = "H3G";
                            break;
                        case 11: i.operator = "Telstra";
                            break;
                        case 12: i.operator = "H3G";
                            break;
                        case 13: i.operator = "Railcorp";
                            break;
                        case 14: i.operator = "AAPT";
                            break;
                        case 71:
                        case 72: i.operator = "Telstra";
                            break;
                        case 88: i.operator = "Localstar";
                            break;
                        case 90: i.operator = "Optus";
                            break;
                        case 19: i.operator = "Lycamobile Pty Ltd";
                            break;
                        case 16: i.operator = "VicTrack";
                            break;
                        case 24: i.operator = "Advanced Comm Tech";
                            break;
                        case 26: i.operator = "Dialogue Communications";
                            break;
                        case 9: i.operator = "Airnet";
                            break;
                    }
                    break;

                case 530: i.country = "New Zealand";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "Vodafone";
                            break;
                        case 2:
                        case 5: i.operator = "Spark/NZ Telecom";
                            break;
                        case 3: i.operator = "Walker Wireless";
                            break;
                        case 4: i.operator = "Telstra";
                            break;
                        case 24: i.operator = "Two Degrees Mobile";
                            break;
                        case 28: i.operator = "2degrees";
                            break;
                    }
                    break;

                // MNC 2 is listed last, after 17. Placement does not matter because each label is
                // matched by value.
                case 242: i.country = "Norway";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1:
                        case 12: i.operator = "Telenor";
                            break;
                        case 4: i.operator = "Tele2";
                            break;
                        case 20:
                        case 21: i.operator = "Jernbaneverket (GSM-R)";
                            break;
                        case 9: i.operator = "Com4";
                            break;
                        case 8: i.operator = "TDC Mobil";
                            break;
                        case 3: i.operator = "Teletopia";
                            break;
                        case 6:
                        case 14: i.operator = "ICE Nordisk Mobiltelefon";
                            break;
                        case 7: i.operator = "Ventelo";
                            break;
                        case 23: i.operator = "Lycamobile";
                            break;
                        case 5:
                        case 22: i.operator = "Network Norway";
                            break;
                        case 17: i.operator = "Ventelo AS";
                            break;

                        case 2: i.operator = "Netcom";
                            break;
                    }
                    break;

                // Numbering here is sparse. 1 and 10 share a result, 2 and 77 share another, and
                // 8, 9 and 11 fall outside every case.
                case 238: i.country = "Denmark";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 5: i.operator = "ApS KBUS";
                            break;
                        case 7: i.operator = "Mundio Mobile";
                            break;
                        case 23: i.operator = "Banedanmark";
                            break;
                        case 12: i.operator = "Lycamobile";
                            break;
                        case 1:
                        case 10: i.operator = "TDC";
                            break;
                        case 20:
                        case 30: i.operator = "Telia";
                            break;
                        case 28: i.operator = "CoolTEL";
                            break;
                        case 2:
                        case 77: i.operator = "Telenor/Sonofon";
                            break;
                        case 6: i.operator = "H3G";
                            break;

                        case 3: i.operator = "Mach Connectivity";
                            break;
                        case 4: i.operator = "NextGen Mobile (CardBoardFish)";
                            break;
                    }
                    break;

                // This is another resource-backed country name.
                case 208: i.country = context.getString(R.string.france);//Cell phone provider...
                    switch(mnc)
                    {
                        case 1:
                        case 2: i.operator = "Orange";
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 13: i.operator = "SFR";
                            break;
                        case 14:
                        case 15:
                        case 16: i.operator = "Lliad/Free Mobile";
                            break;
                        case 17: i.operator = "Legos";
                            break;
                        case 20:
                        case 21: i.operator = "Bouygues";
                            break;
                        case 22: i.operator = "Transatel SA";
                            break;
                        case 3:
                        case 24: i.operator = "MobiquiThings";
                            break;
                        case 25: i.operator = "Lycamobile SARL";
                            break;
                        case 26: i.operator = "NRJ";
                            break;
                        case 27: i.operator = "AFONE SA";
                            break;
                        case 28: i.operator = "Astrium";
                            break;
                        case 29: i.operator = "Orange";
                            break;
                        case 88: i.operator = "Bouygues";
                            break;
                        case 23:
                        case 89: i.operator = "Virgin Mobile/Omer";
                            break;
                        case 91: i.operator = "Orange";
                            break;
                        case 92: i.operator = "Association Plate-forme Telecom";
                            break;
                        case 31: i.operator = "Mundio Mobile";
                            break;
                        // MNC 0 is a real key here. Only the pair 0/0 was turned into the unknown
                        // marker earlier, so MCC 208 with MNC 0 still reaches this case.
                        case 0: i.operator = "Tel";
                            break;
                        case 4: i.operator = "SISTEER";
                            break;
                        case 5:
                        case 6:
                        case 7: i.operator = "GlobalStar";
                            break;
                    }
                    break;

                // The country comes from a resource. 88 and 44 fall through to one assignment, as
                // do 10 and 6; the order of labels is irrelevant.
                case 222: i.country = context.getString(R.string.italy);  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "TIM";
                            break;
                        case 2: i.operator = "Elsacom";
                            break;
                        case 88:
                        case 44: i.operator = "WIND (Blu) -";
                            break;
                        case 10:
                        case 6: i.operator = "Vodafone";
                            break;
                        case 48:
                        case 43: i.operator = "Telecom Italia Mobile";
                            break;
                        case 34: i.operator = "BT Italia";
                            break;
                        case 35: i.operator = "Lycamobile";
                            break;
                        case 77: i.operator = "IPSE 2000";
                            break;
                        case 7: i.operator = "Noverca";
                            break;
                        case 99: i.operator = "Hi3G";
                            break;
                        case 33: i.operator = "PosteMobile";
                            break;
                        case 30: i.operator = "RFI Rete Ferroviaria Italiana";
                            break;
                        case 8: i.operator = "Fastweb";
                            break;
                    }
                    break;

                // The MCC 404 and 405 blocks produce the same country text, so the country field
                // alone cannot tell them apart.
                case 404:
                    i.country = "India";
                    switch (mnc) {
                        // As under MCC 208, MNC 0 is a valid key here because a non-zero MCC stops
                        // the 0/0 conversion.
                        case 0: {
                            i.operator = "Sistema Shyam";
                            break;
                        }
                        case 1:
                        case 5:
                        case 11:
                        case 13:
                        case 15:
                        case 20:
                        case 27:
                        case 30:
                        case 43:
                        case 46:
                        case 60:
                        case 84:
                        case 86:
                        case 88: {
                            i.operator = "Vodafone";
                            break;
                        }
                        case 2:
                        case 3:
                        case 10:
                        case 16:
                        case 31:
                        case 40:
                        case 45:
                        case 49:
                        case 70:
                        case 90:
                        case 92:
                        case 93:
                        case 94:
                        case 95:
                        case 96:
                        case 97:
                        case 98: {
                            i.operator = "Airtel";
                            break;
                        }
                        case 4:
                        case 7:
                        case 12:
                        case 14:
                        case 19:
                        case 22:
                        case 24:
                        case 44:
                        case 56:
                        case 78:
                        case 82:
                        case 87:
                        case 89: {
                            i.operator = "Idea";
                            break;
                        }
                        case 9:
                        case 18:
                        case 36:
                        case 50:
                        case 52:
                        case 67:
                        case 83:
                        case 85: {
                            i.operator = "Reliance Telecom";
                            break;
                        }
                        case 17:
                        case 25:
                        case 28:
                        case 29:
                        case 33:
                        case 35:
                        case 37:
                        case 41:
                        case 42:
                        case 91: {
                            i.operator = "Aircel";
                            break;
                        }
                        case 21: {
                            i.operator = "LOOP";
                            break;
                        }
                        case 34:
                        case 38:
                        case 51:
                        case 53:
                        case 54:
                        case 55:
                        case 57:
                        case 58:
                        case 59:
                        case 62:
                        case 64:
                        case 66:
                        case 71:
                        case 72:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77:
                        case 79:
                        case 80:
                        case 81: {
                            i.operator = "BSNL";
                            break;
                        }
                        case 68:
                        case 69: {
                            i.operator = "Dolphin";
                            break;
                        }
                    }
                    break;

                case 405: i.country = "India";  //Cell phone providers...
                    switch(mnc)
                    {
                        // Many labels share one line but follow the same fall-through rule. MNC 2
                        // and 16 are absent, so MCC 405 with MNC 16, for example, leaves the
                        // operator empty.
                        case 1: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
                        case 17: case 18: case 19: case 20: case 21: case 22: case 23: i.operator = "Reliance Telecom";
                            break;
                        case 24: i.operator = "HFCL INFOTEL";
                            break;
                        case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 47: i.operator = "TATA Teleservices";
                            break;
                        case 48: i.operator = "Indian Raylways";
                            break;
                        case 51: case 52: case 53: case 54: case 55: case 56: i.operator = "Airtel";
                            break;
                        // Two-digit and three-digit labels share one assignment here, so MNC 66
                        // and MNC 750 give the same operator.
                        case 66: case 67: case 750: case 751: case 752: case 753: case 754: case 755: case 756: i.operator = "Vodafone";
                            break;
                        // Braced one-line cases behave like the others. The braces hold the
                        // assignment and the break that leaves the inner switch.
                        case 70: case 799: case 845: case 846: case 848: case 849: case 850: case 852: case 853: {i.operator = "Idea";break;}
                        case 800: case 801: case 802: case 803: case 804: case 805: case 806: case 807: case 808: case 809: case 810: case 811: case 812: {i.operator = "Aircel";break;}
                        case 813: case 814: case 815: case 816: case 817: case 818: case 819: case 820: case 821: case 822: case 844: {i.operator = "Uninor";break;}
                        case 823: case 824: case 825: case 826: case 827: case 828: case 829: case 830: case 831: case 832: case 833: case 834: case 835: case 836:
                        // MNC 932 is grouped with the 823 to 843 run rather than with its numeric
                        // neighbours 930 and 931. A nearby number does not imply the same
                        // operator.
                        case 837: case 838: case 839: case 840: case 841: case 842: case 843: case 932: {i.operator = "Videocon";break;}
                        case 854: case 855: case 856: case 857: case 858: case 859: case 860: case 861: case 862: case 863: case 864: case 865: case 866: case 867: case 868: case 869:
                        case 870: case 871: case 872: case 873: case 874: {i.operator = "LOOP";break;}
                        case 875: case 876: case 877: case 878: case 879: case 880: {i.operator = "Uninor";break;}
                        case 881: case 882: case 883: case 884: case 885: case 886: {i.operator = "S TEL";break;}
                        case 887: case 888: case 889: case 890: case 891: case 892: case 893: case 894: case 895: case 896: case 897: case 898: case 899: case 900:
                        case 901: case 902: case 903: case 904: case 905: case 906: case 907: {i.operator = "Sistema Shyam";break;}
                        case 912: case 913: case 914: case 915: case 916: case 917: case 918: case 919: case 920: case 921: case 922: case 923: case 924:
                        case 930: case 931: {i.operator = "Etisalat DB";break;}
                        case 925: case 926: case 927: case 928: case 929: {i.operator = "Uninor";break;}
                    }
                    break;

                case 510: i.country = "Indonesia";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "INDOSAT";
                            break;
                        case 11: i.operator = "XL";
                            break;
                        case 28: i.operator = "Fren/Hepi";
                            break;
                        case 8: i.operator = "AXIS";
                            break;
                        case 9: i.operator = "SMART";
                            break;
                        case 27: i.operator = "Ceria";
                            break;
                        case 10: i.operator = "Telkomsel";
                            break;
                        case 89: i.operator = "PT Hutchison CP Telecommunications";
                            break;
                    }
                    break;

                case 502: i.country = "Malaysia";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "Art900";
                            break;
                        case 10: i.operator = "Digi Telecommunications";
                            break;
                        case 16: i.operator = "Digi";
                            break;
                        case 20: i.operator = "Electcoms Wireless";
                            break;
                        case 12:
                        case 17: i.operator = "Maxis";
                            break;
                        case 18: i.operator = "U Mobile";
                            break;
                        // Three-digit values such as 151 to 155, 195 and 198 sit with two-digit
                        // ones in the MCC 502 block.
                        case 195: i.operator = "XOX Com";
                            break;
                        case 13:
                        case 19:
                        case 198: i.operator = "CelCom";
                            break;
                        case 11: i.operator = "MTX Utara";
                            break;
                        case 151: i.operator = "Baraka Telecom";
                            break;
                        case 152: i.operator = "YES";
                            break;
                        case 153: i.operator = "Webe/Packet One Networks";
                            break;
                        case 154: i.operator = "Tron/Talk Focus";
                            break;
                        case 155: i.operator = "Samata";
                            break;
                    }
                    break;

                case 520: i.country = "Thailand";  //Cell phone provider...
                    switch(mnc)
                    {
                        // MNC 0 is again a real key, reached because the MCC is non-zero.
                        case 0: i.operator = "Hutch/CAT CDMA";
                            break;
                        case 5:
                        case 18: i.operator = "Total Access (DTAC)";
                            break;
                        case 4: i.operator = "True Move/Orange";
                            break;
                        case 23: i.operator = "Digital Phone Co.";
                            break;
                        case 20: i.operator = "ACeS Thailand - ACeS Regional Services Co Ltd";
                            break;
                        case 15: i.operator = "ACT Mobile";
                            break;
                        case 1: i.operator = "AIS";
                            break;
                        case 99: i.operator = "True Move/Orange";
                            break;
                        case 3: i.operator = "Advanced Wireless Networks/AWN";
                            break;
                    }
                    break;

                case 515: i.country = "Philippines";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 2: i.operator = "Globe";
                            break;
                        case 3: i.operator = "Smart";
                            break;
                        case 5: i.operator = "Sun";
                            break;
                        case 18: i.operator = "Cure";
                            break;
                        case 88: i.operator = "Nextel";
                            break;
                    }
                    break;

                // 3 and 12 fall through to one operator, as do 7 and 77. Unlisted values such as 4
                // leave the operator empty.
                case 425: i.country = "Israel";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "Orange/Partner Co.";
                            break;
                        case 2: i.operator = "Cellcom";
                            break;
                        case 3:
                        case 12: i.operator = "Pelephone";
                            break;
                        case 7:
                        case 77: i.operator = "Hot Mobile/Mirs";
                            break;
                        case 8: i.operator = "Golan Telekom";
                            break;
                        case 14: i.operator = "Alon Cellular Ltd";
                            break;
                        case 15: i.operator = "Home Cellular Ltd";
                            break;
                        case 16: i.operator = "Rami Levy Hashikma Marketing";
                            break;
                        case 19: i.operator = "Telzar/AZI";
                            break;
                    }
                    break;

                case 440:
                    // MCC 440 and 441 both take the same resource string for the country.
                    i.country = context.getString(R.string.japan);  //Cell phone providers...
                    switch(mnc)
                    {
                        // MNC 0 under MCC 440 is matched here; only a zero MCC together with zero
                        // MNC is treated as unknown.
                        case 0: i.operator = "Y-Mobile";
                            break;
                        case 1: case 2: case 3: case 9: case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19:
                        case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34:
                        case 35: case 36: case 37: case 38: case 39: case 49: case 58: case 60: case 61: case 62: case 63: case 64: case 65: case 66:
                        case 67: case 68: case 69: case 87: case 99: i.operator = "NTT Docomo";
                            break;
                        case 4: case 20: case 40: case 41: case 42: case 45: case 46: case 47: case 90: case 92: case 95: case 96: case 97: i.operator = "SoftBank Mobile";
                            break;
                        case 7: case 8: case 50: case 51: case 52: case 53: case 54: case 55: case 56: case 70: case 71: case 72: case 73: case 74:
                        case 75: case 76: case 77: case 79: case 88: case 89: i.operator = "KDDI";
                            break;
                        case 78: i.operator = "Okinawa Cellular";
                            break;
                    }
                    break;

                // MCC 441 reuses operator strings from the 440 block for a narrower set of MNCs.
                // The operator text alone does not show which of the two MCCs matched.
                case 441:
                    i.country = context.getString(R.string.japan);  //Cell phone providers...
                    switch(mnc)
                    {
                        case 40: case 41: case 42: case 43: case 44: case 45:
                        case 90: case 91: case 92: case 93: case 94:
                        case 98: case 99: i.operator = "NTT Docomo";
                            break;
                        case 62: case 63: case 64: case 65: i.operator = "SoftBank Mobile";
                            break;
                        case 70: i.operator = "KDDI";
                            break;
                    }
                    break;

                case 724: i.country = "Brasil";  //Cell phone provider...
                    switch(mnc)
                    {
                        // MNC 0 and 39 fall through to one operator. MNC 0 is reachable because
                        // the MCC is non-zero.
                        case 0:
                        case 39: i.operator = "Nextel (Telet)";
                            break;
                        case 1:
                        case 6:
                        case 10:
                        case 11:
                        case 19:
                        case 23: i.operator = "Vivo S.A./Telemig";
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 8: i.operator = "TIM";
                            break;
                        case 5:
                        case 12:
                        case 38: i.operator = "Claro/Albra/America Movil";
                            break;
                        case 7: i.operator = "CTBC/Triangulo";
                            break;
                        case 15: i.operator = "Sercontel Cel";
                            break;
                        case 16: i.operator = "Brazil Telcom";
                            break;
                        case 24: i.operator = "Amazonia Celular S/A";
                            break;
                        case 30:
                        case 31: i.operator = "Oi (TNL PCS / Oi)";
                            break;
                        case 32:
                        case 33:
                        case 34: i.operator = "CTBC Celular SA";
                            break;
                        case 37: i.operator = "Unicel do Brasil Telecomunicacoes";
                            break;
                        case 54: i.operator = "Porto Seguro Telecomunicacoes";
                            break;
                    }
                    break;

                case 272: i.country = "Ireland";  //Cell phone provider...
                    switch(mnc)
                    {
                        case 1: i.operator = "Vodafone Eircell";
                            break;
                        case 2: i.operator = "Three/O2/Digifone";
                            break;
                        case 3: i.operator = "Meteor Mobile";
                            break;
                        case 4: i.operator = "Access Telecom";
                            break;
                        case 5: i.operator = "Three/H3G";
                            break;
                        case 7: i.operator = "Eircom";
                            break;
                        case 9: i.operator = "Clever Communications";
                            break;
                        case 11: i.operator = "Tesco Mobile/Liffey Telecom";
                            break;
                        case 13: i.operator = "Lycamobile";
                            break;
                    }
                    // This is the last country case. With no default after it, both fields may
                    // still be "" when the switch ends.
                    break;
            }

            //fall back to the values last read from the telephony service
            if(((mnc != Integer.MAX_VALUE) && TextUtils.isEmpty(i.operator) && (mnc == networkCode) && (mcc == networkCountryCode))
                    || ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) && (mnc == Integer.MAX_VALUE) && isSlotOneActive && TextUtils.isEmpty(i.operator)))
            {
                // The borrowed operator name is only used when the MCC and MNC match the last
                // telephony read, which keeps another SIM's name off an unrelated network. On API
                // level 28 and above, an unknown MNC on the active slot one also takes the name.
                i.operator = fallbackOperator;
            }
            // The country fallback does not compare the MCC with networkCountryCode. A known MCC
            // whose country is still empty, such as 999, takes whatever country was last stored,
            // as long as that value is non-empty. On API level 28 and above, an unknown MCC on the
            // active slot one takes it as well.
            if(((mcc != Integer.MAX_VALUE) && TextUtils.isEmpty(i.country) && !TextUtils.isEmpty(fallbackCountry))
                    || ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) && (mcc == Integer.MAX_VALUE) && isSlotOneActive && TextUtils.isEmpty(i.country)))
            {
                // The operator and country checks are independent, so a result can combine
                // sources. MCC 234 with an unlisted MNC that equals networkCode, and 234 equal to
                // networkCountryCode, keeps its table country and borrows fallbackOperator.
                i.country = fallbackCountry;
            }

            //still nothing found: show the raw codes instead
            if((mcc == Integer.MAX_VALUE) || (mnc == Integer.MAX_VALUE))
            {
                // Reached when at least one code is unknown. With a known MCC, only the country is
                // filled in and the operator stays as the table or fallback left it. MCC 234 with
                // an unknown MNC therefore returns country "UK" and an empty operator, unless the
                // API 28 slot one fallback supplied one.
                if(mcc != Integer.MAX_VALUE)
                {
                    // %03d pads to three digits, so with showRawCodes set MCC 42 becomes "country
                    // 042". Without that flag the country stays empty.
                    if(i.country.length() == 0)
                        i.country = ScrollingActivityStart.showRawCodes ? String.format("country %03d", mcc) : "";
                }
                else if(mnc != Integer.MAX_VALUE)
                {
                    // An unknown MCC with a known MNC such as 7 yields ": network 07" when
                    // showRawCodes is set. Otherwise it yields the hardware_network resource
                    // string, a space and "07".
                    if(i.operator.length() == 0)
                        i.operator = ScrollingActivityStart.showRawCodes ? String.format(": network %02d", mnc)
                                : String.format("%s %02d", context.getString(R.string.hardware_network), mnc);
                }
                else if(i.country.length() == 0)
                {
                    // Both codes are unknown and there is still no country. showRawCodes gives the
                    // fixed text "cell unknown", otherwise the country stays empty; the operator
                    // is not touched in this branch.
                    i.country = ScrollingActivityStart.showRawCodes ? "cell unknown" : "";
                }
            }
            else
            {
                // Both codes are known, and each field still empty after the table and fallbacks
                // gets its raw form. MCC 999 with MNC 1 and no fallbacks becomes "country 999" and
                // ": network 01" when showRawCodes is set.
                if(i.country.length() == 0)
                    i.country = ScrollingActivityStart.showRawCodes ? String.format("country %03d", mcc) : "";
                // Without showRawCodes the two fields are handled differently. The country stays
                // "", but the operator still gets the resource label followed by the padded MNC.
                if(i.operator.length() == 0)
                    i.operator = ScrollingActivityStart.showRawCodes ? String.format(": network %02d", mnc)
                            : String.format("%s %02d", context.getString(R.string.hardware_network), mnc);
            }
        }
        catch(Exception e)
        {
        }

        // operatorTitle must not be null, because it is read outside the try. A non-empty title
        // replaces the operator from every earlier step, whether table, fallback or raw code; the
        // country is left as computed.
        if(operatorTitle.length() > 0)
            i.operator = operatorTitle;

        return i;
    }

    /**
     * Turns a two-letter ISO country code into a display name. A fixed table handles some codes
     * first, a few of them through string resources; anything else is searched in
     * Locale.getISOCountries and named through Locale in the default locale. Input that is null or
     * not two characters long is returned as given, so "GBR" comes back as "GBR" and null comes
     * back as null.
     */
    public static String getCountryName(Context context, String countryCode)
    {
        // Stays "" when a two-letter code matches neither the table nor any ISO country. Both
        // writers treat that empty result as "keep the old fallback".
        String country = "";
        // The null check comes first, so the string switch below never receives null, which would
        // throw.
        if((countryCode != null) && (countryCode.length() == 2))
        {
            try
            {
                // A switch on a String compares with equals, so it is case-sensitive: "gb" misses
                // the table even though "GB" hits it. Both writers upper-case the code before
                // calling.
                switch (countryCode)
                {
                    case "AU":
                        country = "Australia";
                        break;
                    case "DK":
                        country = "Denmark";
                        break;
                    case "NO":
                        country = "Norway";
                        break;
                    case "MY":
                        country = "Malaysia";
                        break;
                    case "ID":
                        country = "Indonesia";
                        break;
                    case "TH":
                        country = "Thailand";
                        break;
                    case "IN":
                        country = "India";
                        break;
                    case "CA":
                        country = "Canada";
                        break;
                    case "KR":
                        country = "South Korea";
                        break;
                    case "RU":
                        // If a resource lookup throws, the surrounding catch leaves country empty,
                        // so the Locale search below still runs.
                        country = context.getString(R.string.russia);
                        break;
                    case "PH":
                        country = "Philippines";
                        break;
                    case "NZ":
                        country = "New Zealand";
                        break;
                    case "MX":
                        country = "Mexico";
                        break;
                    case "IL":
                        country = "Israel";
                        break;
                    case "IE":
                        country = "Ireland";
                        break;
                    case "IT":
                        country = context.getString(R.string.italy);
                        break;
                    case "IQ":
                        country = "Iraq";
                        break;
                    case "DE":
                        country = context.getString(R.string.germany);
                        break;
                    case "HU":
                        country = "Hungary";
                        break;
                    // "GB" maps to "United Kingdom", which is a different string from the one the
                    // MCC table writes for 234 and 235.
                    case "GB":
                        country = "United Kingdom";
                        break;
                    case "FR":
                        country = context.getString(R.string.france);
                        break;
                    case "EG":
                        country = "Egypt";
                        break;
                    case "PK":
                        country = "Pakistan";
                        break;
                    case "JP":
                        country = context.getString(R.string.japan);
                        break;
                    case "US":
                        country = "United States";
                        break;
                }
            }
            catch (Exception e){}
            // Runs only when country is still empty, either because nothing in the table matched
            // or because an exception was swallowed.
            try
            {
                if(TextUtils.isEmpty(country))	//couldn't match ISO2 with string resource
                {
                    // The loop compares the input with every ISO code the runtime knows. Because
                    // it uses equalsIgnoreCase, lower-case input that missed the table can still
                    // match here.
                    final String[] countries = Locale.getISOCountries();
                    for (final String iso : countries)
                    {
                        // Example: "gb" finds "GB" and returns that country's display name in the
                        // default locale's language. This return leaves the method early,
                        // bypassing the final return.
                        if (countryCode.equalsIgnoreCase(iso))
                            return new Locale("", iso).getDisplayCountry();
                    }
                }
            }
            catch (Exception e) {}
        }
        else
        {
            // Input that is not two letters is passed straight back without any lookup, including
            // null and "".
            country = countryCode;
        }
        return country;
    }//getCountryName


    /**
     * Reads the currently registered network through TelephonyManager and, when the data is
     * usable, stores its operator name, MCC, MNC and country name in the static fallbacks. It acts
     * only for GSM phones, and on slot one only when subscriberID is 1; any other call returns
     * without changes. Every store depends on a well-formed code, so a failed read keeps the
     * previous values.
     */
    public static void updateFromTelephony(Context context, boolean isSlotOne, int subscriberID)
    {
        // Any exception, including a NumberFormatException from non-numeric codes, is swallowed.
        // Fields assigned before the throw keep their new values.
        try
        {
            TelephonyManager manager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // The slot test reduces to "not slot one, or subscriberID equals 1". isSlotOne true
            // with subscriberID 2 skips the whole update, while isSlotOne false updates whatever
            // subscriberID is.
            if((manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) && ((!isSlotOne) || (isSlotOne && subscriberID==1)))
            {

                // An empty operator name stops the update before the codes are read, so the stored
                // codes are never written without a name to pair with them.
                String operator = manager.getNetworkOperatorName();    //Vodafone UK, etc.
                if(!TextUtils.isEmpty(operator))
                {
                    String mccMnc = manager.getNetworkOperator();    //MCC followed by MNC

                    // An empty code string also ends the update with nothing stored.
                    if(!TextUtils.isEmpty(mccMnc))
                    {
                        // A five- or six-character MCC+MNC string is parsed: three digits of
                        // country code, then two or three of network code, so "23415" gives MCC
                        // 234 and MNC 15, and "310260" gives MCC 310 and MNC 260.
                        if((mccMnc.length() == 5) || (mccMnc.length() == 6))
                        {
                            int iMCC = Integer.parseInt(mccMnc.substring(0, 3));
                            int iMNC = Integer.parseInt(mccMnc.substring(3));
                            // A zero or negative MCC, or a negative MNC, is treated as an
                            // unexpected format and nothing is stored; MNC 00 is a real code. A
                            // non-numeric string throws in parseInt before this check and is
                            // caught at the end of the method.
                            if((iMCC > 0) && (iMNC >= 0))    //Expected format
                            {
                                // networkCode, networkCountryCode and fallbackOperator are written
                                // together so that getOperatorInfo only borrows this operator name
                                // when the MCC and MNC it is given equal the ones read here.
                                networkCode = iMNC;
                                networkCountryCode = iMCC;
                                fallbackOperator = operator;

                                // The mccMnc variable is reused for the country ISO code. The
                                // country is looked up only after the codes were stored, so a bad
                                // code leaves fallbackCountry untouched as well.
                                mccMnc = manager.getNetworkCountryIso();	//GB etc.
                                if(mccMnc != null)
                                {
                                    // Upper-casing lets the case-sensitive table in getCountryName
                                    // match, so "gb" becomes "GB".
                                    mccMnc = mccMnc.toUpperCase();
                                    // The operator variable is reused to hold the country name;
                                    // the operator name itself is already stored in
                                    // fallbackOperator.
                                    operator = getCountryName(context, mccMnc);

                                    // getCountryName returns "" for an unknown two-letter code and
                                    // returns non-two-letter input unchanged. An empty ISO string
                                    // therefore comes back empty, and both cases leave
                                    // fallbackCountry as it was.
                                    if(!TextUtils.isEmpty(operator))
                                    {
                                        // This is skipped when the country lookup fails, while the
                                        // codes and operator above are already updated, so
                                        // fallbackCountry can still hold a name from an earlier
                                        // read.
                                        fallbackCountry = operator;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {}
    }//updateFromTelephony

    /**
     * Seeds the static fallbacks from the SIM: its operator name and its two-letter country ISO
     * code. As in updateFromTelephony, only non-empty values are stored, so an empty name or an
     * unknown country keeps the previous fallback. networkCode is left alone, because the SIM
     * gives no MNC here. Every failure is swallowed.
     */
    public static void update(Context context, String name, String countryIso)
    {
        // Any exception ends the update, and fields already assigned keep their new values.
        // fallbackOperator may therefore change while fallbackCountry does not.
        try
        {
            if(!TextUtils.isEmpty(name))
            {
                // fallbackOperator is shared with updateFromTelephony, so whichever call ran last
                // decides the name getOperatorInfo borrows. Because networkCode is untouched here,
                // a SIM name stored by this method is paired with the MCC and MNC from the last
                // network read.
                fallbackOperator = name;
            }
            if(countryIso != null)
            {
                // Example: "gb" becomes "GB" and maps through the table. "GBR" is not two letters,
                // so getCountryName returns it unchanged and it would be stored as the fallback
                // country as is.
                String country = getCountryName(context, countryIso.toUpperCase());
                if(!TextUtils.isEmpty(country))
                {
                    // Only a non-empty name replaces the old fallback. An unmatched two-letter
                    // code returns "" and leaves the previous country in place.
                    fallbackCountry = country;
                }
            }
        }
        catch (Exception e) {}
    }//update
}
