/*
 * Supplies the launcher settings config with its defaults: a baseline JSON object plus a list of
 * device segments that the ArcusConfigHolder base class consumes through the two construct hooks.
 * The baseline maps a set of opaque id keys to Amazon host names and carries two string flags. One
 * segment is declared, matched by device type, and it contributes an empty override object.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.arcus.ArcusRule;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherArcusConfigHolder extends ArcusConfigHolder {
    private static final String TAG = FireLog.getTag(LauncherArcusConfigHolder.class);

    public LauncherArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        List<Segment> list = new ArrayList<>();
        // The only segment is selected by a single rule: the "DeviceType" attribute must equal the
        // literal string given in constructRules.
        list.add(new Segment() {
            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> list = new ArrayList<>();
                list.add(ArcusRule.ofString("DeviceType").equalTo("A2O85NMVNLPKVN").build());
                return list;
            }

            @Override
            protected JSONObject constructOverride() throws JSONException {
                // Returns an empty object, so a device matching this segment gets no keys beyond
                // the baseline.
                return new JSONObject();
            }
        });
        return list;
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        // Every value is stored as a string, including the two default_search_string_enforced
        // flags, which are "false" and "true" rather than JSON booleans.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("A13V1IB3VIYZZH", "www.amazon.fr")
                .put("A1RKKUPIHCS9HS", "www.amazon.es")
                .put("A2Q3Y263D00KWC", "www.amazon.com.br")
                .put("default_search_string_enforced_device_default", "false")
                .put("A1VC38T7YXB528", "www.amazon.co.jp")
                .put("AAHKV2X7AFYLW", "www.amazon.cn")
                .put("A21TJRUUN4KGV", "www.amazon.in")
                .put("default_search_string_enforced_AAHKV2X7AFYLW", "true")
                .put("A1PA6795UKMFR9", "www.amazon.de")
                .put("AD2EMQ3L3PG8S", "www.amazon.ru")
                .put("A2EUQ1WTGCTBG2", "www.amazon.ca")
                .put("APJ6JRA9NG5V4", "www.amazon.it")
                .put("A1AM78C64UM0Y8", "www.amazon.com.mx")
                .put("ATVPDKIKX0DER", "www.amazon.com")
                .put("A1F83G8C2ARO7P", "www.amazon.co.uk")
                .put("A39IBJ37TRP1C6", "www.amazon.com.au");

        return jsonObject;
    }
}
