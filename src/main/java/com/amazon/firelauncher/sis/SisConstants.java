/*
 * Collects the fixed strings and tables the SIS client uses: JSON key names, PFM ids, region keys,
 * app and device identity, and one URL map per remote call. Each URL map is keyed by region key
 * and built from a scheme, a host and path segments that end with the method name, and
 * SisApiMethod picks one map per call. SIS_AUTH_DOMAINS maps eight PFM ids to auth domains, and
 * SUPPORTED_PFMS holds US_PFM as its single entry.
 */
package com.amazon.firelauncher.sis;

import amazon.os.Build;

import com.amazon.firelauncher.cardproducer.utils.http.HttpScheme;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static values used by the SIS client.
 */
public class SisConstants {

    /**
     * Static values for JSON keys.
     */
    public static final String DEVICE_INFO_KEY = "dinfo";
    public static final String DEVICE_TYPE_KEY = "dt";
    public static final String OPT_OUT_KEY = "oo";
    public static final String APP_NAME_KEY = "app";
    public static final String APP_ID_KEY = "appId";
    public static final String AD_ID_KEY = "adId";
    public static final String AUTH_DOMAIN_KEY = "aud";
    public static final String IDFA_KEY = "idfa";
    public static final String MESSAGE_KEY = "msg";
    public static final String SIS_RESPONSE_CODE_KEY = "rcode";
    /**
     * Maui replies carry their code under this key, while SIS replies use SIS_RESPONSE_CODE_KEY.
     * MauiApiResponse and SisApiResponse each bind to one of the two.
     */
    public static final String MAUI_RESPONSE_CODE_KEY = "code";
    public static final String STATUS_KEY = "status";

    /**
     * These are opaque ids. SIS_AUTH_DOMAINS uses eight of them as keys and SUPPORTED_PFMS uses
     * one, while the rest are not referenced elsewhere in this class.
     */
    public static final String AU_PFM = "A39IBJ37TRP1C6";
    public static final String BR_PFM = "A2Q3Y263D00KWC";
    public static final String CA_PFM = "A2EUQ1WTGCTBG2";
    public static final String CN_PFM = "AAHKV2X7AFYLW";
    public static final String DE_PFM = "A1PA6795UKMFR9";
    public static final String ES_PFM = "A1RKKUPIHCS9HS";
    public static final String FR_PFM = "A13V1IB3VIYZZH";
    public static final String IN_PFM = "A21TJRUUN4KGV";
    public static final String IT_PFM = "APJ6JRA9NG5V4";
    public static final String JP_PFM = "A1VC38T7YXB528";
    public static final String MX_PFM = "A1AM78C64UM0Y8";
    public static final String NL_PFM = "A1805IZSGTT6HS";
    public static final String US_PFM = "ATVPDKIKX0DER";
    public static final String UK_PFM = "A1F83G8C2ARO7P";
    public static final String NA = "NA";
    public static final String FE = "FE";
    public static final String EU = "EU";
    public static final String ANDROID_DEVICE_TYPE = "android";
    public static final String DEFAULT_AUTH_DOMAIN = "amazon.com";
    public static final String SIS_ID = "SisId";
    public static final String APP_NAME = "firelauncher";
    public static final String APP_ID = "firelauncher";
    /**
     * Built once when the class loads. make, model and release come from the imported Build class,
     * and os is fixed to "Android".
     */
    public static final SisDeviceInfo SIS_DEVICE_INFO = new SisDeviceInfo(
            Build.MANUFACTURER,
            Build.MODEL,
            "Android",
            Build.VERSION.RELEASE
    );
    public static final String API_VERSION_SEGMENT = "api3";
    public static final String GENERATE_DID_METHOD_NAME = "generate_did";
    public static final String UPDATE_DEV_INFO_METHOD_NAME = "update_dev_info";
    public static final String REGISTER_O_AUTH_METHOD_NAME = "RegisterOAuth";
    /**
     * Double-brace initialisation fills an anonymous HashMap subclass in its instance initializer.
     * Wrapping it in unmodifiableMap makes put on the public map throw
     * UnsupportedOperationException.
     */
    public static final Map<String, SisRequest.SisRequestUrl> GENERATE_DID_URL_MAP =
            Collections.unmodifiableMap(new HashMap<String, SisRequest.SisRequestUrl>() {{
                put(NA, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "s.amazon-adsystem.com", API_VERSION_SEGMENT, GENERATE_DID_METHOD_NAME));
                // The EU entry has an extra "s" path segment before the version segment, which the
                // NA entry lacks, so the two regions build different paths for the same method.
                put(EU, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "aax-eu.amazon-adsystem.com", "s", API_VERSION_SEGMENT, GENERATE_DID_METHOD_NAME));
            }});
    public static final Map<String, SisRequest.SisRequestUrl> UPDATE_DEV_INFO_URL_MAP =
            Collections.unmodifiableMap(new HashMap<String, SisRequest.SisRequestUrl>() {{
                put(NA, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "s.amazon-adsystem.com", API_VERSION_SEGMENT, UPDATE_DEV_INFO_METHOD_NAME));
                put(EU, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "aax-eu.amazon-adsystem.com", "s", API_VERSION_SEGMENT, UPDATE_DEV_INFO_METHOD_NAME));
            }});
    public static final Map<String, SisRequest.SisRequestUrl> REGISTER_O_AUTH_MAP =
            Collections.unmodifiableMap(new HashMap<String, SisRequest.SisRequestUrl>() {{
                // Maui URLs use only the method name as their path, with no version segment.
                // Looking up a region key absent from a map returns null.
                put(NA, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "mads.amazon.com", REGISTER_O_AUTH_METHOD_NAME));
                put(EU, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "mads-eu.amazon.com", REGISTER_O_AUTH_METHOD_NAME));
                put(FE, new SisRequest.SisRequestUrl(HttpScheme.HTTPS, "mads-fe.amazon.com", REGISTER_O_AUTH_METHOD_NAME));
            }});
    public static final Map<String, String> SIS_AUTH_DOMAINS =
            Collections.unmodifiableMap(new HashMap<String, String>() {{
                put(US_PFM, "amazon.com");
                put(UK_PFM, "amazon.co.uk");
                put(DE_PFM, "amazon.de");
                put(FR_PFM, "amazon.fr");
                put(ES_PFM, "amazon.es");
                put(IT_PFM, "amazon.it");
                put(JP_PFM, "amazon.co.jp");
                put(CN_PFM, "amazon.cn");
            }});
    public static final Set<String> SUPPORTED_PFMS = new HashSet<String>() {{
        add(US_PFM);
    }};
}
