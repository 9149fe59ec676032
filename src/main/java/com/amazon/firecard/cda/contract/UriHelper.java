package com.amazon.firecard.cda.contract;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.amazon.firecard.cda.contract.CdaConstants.CardsColumns;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides methods that users of the CDA provider can use to construct the correct cda uri with the
 * appropriate producer id, group id, etc.
 * Each provider URI contains producer id, card id, group id, target id, and other options
 * such as batch ID or "nosync". Not every URI must specify every parameter.
 */
public class UriHelper {
    /**
     * Fills the path for any unset part so every part keeps its fixed position; ParsedUri maps it
     * back to absent.
     */
    private static final String UNSPECIFIED_URI_COMPONENT = "com.amazon.firecarddeviceagent.UNSPECIFIED";
    private static final String TAG = FireLog.getTag(UriHelper.class);

    /**
     * Validate a cda URI.
     *
     * @param context Used to determine calling process name
     * @param uri     URI to validate
     * @return True if the URI is a valid CDA URI; false otherwise
     */
    public static boolean validateCdaUri(Context context, Uri uri) {
        return validateCdaUri(context, uri, null);
    }

    /**
     * Validate a cda URI.
     *
     * @param context Used to determine calling process name
     * @param uri     URI to validate
     * @param msg     Optional string to be included in error message, if present
     * @return True if the URI is a valid CDA URI; false otherwise
     */
    public static boolean validateCdaUri(Context context, Uri uri, @Nullable String msg) {
        // A null URI takes the failure branch.
        String authority = uri == null ? null : uri.getAuthority();
        // The URI's scheme and authority are compared as given, against lowercased constants.
        if (uri != null &&
                ContentResolver.SCHEME_CONTENT.toLowerCase().equals(uri.getScheme()) &&
                CdaConstants.CDA_AUTHORITY.toLowerCase().equals(authority)) {
            return true;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Got an invalid CDA URI: ").append(uri);
            sb.append(", currentThread=").append(Thread.currentThread().getName());
            // Binder.getCallingPid returns this process's own pid when no binder call is being
            // handled.
            String processName = findProcessName(context, Binder.getCallingPid());
            sb.append(", callingProcess=").append(processName);
            if (msg != null) {
                sb.append(", msg=").append(msg);
            }
            String err = sb.toString();

            // Debuggable builds fail fast with an exception; other builds log and return false, so
            // callers must check the result.
            if (RuntimeUtils.isDebuggable()) {
                throw new RuntimeException(err);
            } else {
                Log.wtf(TAG, err, new IllegalArgumentException());
                return false;
            }
        }
    }

    /**
     * the calling process name can be obtained from the process via PID.
     *
     * @param context Context
     * @param pid     process ID to look up
     * @return the process name
     */
    private static String findProcessName(Context context, int pid) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Stays "unknown" when no running process has the pid.
        String processName = "unknown";

        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }

        return processName;
    }

    /**
     * Creates a URI with a producer ID.
     * This URI does not necessarily describe a valid card.
     *
     * @param producerId Source for the cards
     * @return A URI created with content://, the CDA authority and the producer ID
     */
    public static Uri createUriForProducer(String producerId) {
        return createCdaBuilder()
                .withProducerId(producerId)
                .build();
    }


    /**
     * Creates a URI with a given "cards" table row that can be used to uniquely describe an
     * existing card.
     *
     * @param card The "cards" table entry for the card, with producer_id and card_id elements.
     * @return A URI created with content://, the CDA authority, the producer ID and card ID.
     */
    public static Uri createUriForCard(ContentValues card) {
        return createUriForCard(card.getAsString(CardsColumns.PRODUCER_ID),
                card.getAsString(CardsColumns.CARD_ID));
    }

    /**
     * Creates a URI that can be used to point to a valid card.
     * The inputs can be obtained by querying the CARDS table.
     *
     * @param producerId The ID of the card's producer.
     * @param cardId     The ID used by the producer to uniquely identify the card.
     * @return A URI that points to the card given by producerId and cardId.
     */
    public static Uri createUriForCard(String producerId, String cardId) {
        return createCdaBuilder()
                .withProducerId(producerId)
                .withCardId(cardId).build();
    }

    /**
     * Creates a URI that can be used to point to a group of cards.
     *
     * @param groupId The group ID that uniquely identifies this group.
     * @return A URI that points to the group of cards specified by groupId.
     */
    public static Uri createUriForGroup(String groupId) {
        return createCdaBuilder()
                .withGroup(groupId)
                .build();
    }

    /**
     * Creates a URI that can be used to point to a specific target.
     *
     * @param target The target that the cards need to be associated with.
     * @return A URI that points to all the cards belonging to the specific target.
     */
    public static Uri createUriForTarget(String target) {
        return createCdaBuilder()
                .withTarget(target)
                .build();
    }

    /**
     * Creates a URI builder that allows constructing a URI for any CDS action. Each
     * builder method generates a part of the URI. UriBuilder.build() can be used to
     * generate a URI from the constructed builder.
     *
     * @return A builder that provides a way to construct a URI for any CDS action.
     * @see UriBuilder
     */
    public static UriBuilder createCdaBuilder() {
        return new UriBuilder();
    }

    /**
     * Manages a URI for any of the valid CDA interactions.
     */
    public static class UriBuilder {
        private final Uri.Builder uriBuilder =
                new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(CdaConstants.CDA_AUTHORITY);
        private final EnumMap<UriKeys, String> pathParts;
        private final EnumMap<UriOptions, String> options;

        public UriBuilder() {
            pathParts = new EnumMap<>(UriKeys.class);
            options = new EnumMap<>(UriOptions.class);
        }

        /**
         * Constructs and returns a URI for the CDA local data interface. This URI is of the
         * schema:
         * content://com.amazon.firecard.deviceagent.provider/target/group/producerId/
         * cardId?[options]
         * where any path part that is not defined is replaced by a placeholder segment.
         * Options are added as query keys and values.
         *
         * @return The constructed content URI.
         */
        public Uri build() {
            for (UriKeys part : UriKeys.values()) {
                String key = pathParts.get(part);
                if (key == null) {
                    key = UNSPECIFIED_URI_COMPONENT;
                }
                uriBuilder.appendPath(key);
            }

            for (Map.Entry<UriOptions, String> option : options.entrySet()) {
                // Query keys are the enum constant names, so renaming a UriOptions constant
                // changes the URI format. Flag options carry an empty value.
                uriBuilder.appendQueryParameter(option.getKey().name(), option.getValue());
            }

            return uriBuilder.build();
        }

        /**
         * Sets the producer ID part of the URI.
         *
         * @param producerId Producer ID
         * @return the object itself
         */
        public UriBuilder withProducerId(String producerId) {
            return withPathPart(UriKeys.PRODUCER, producerId);
        }

        public UriBuilder withCardId(String cardId) {
            return withPathPart(UriKeys.CARD, cardId);
        }

        public UriBuilder withGroup(String group) {
            return withPathPart(UriKeys.GROUP, group);
        }

        public UriBuilder withTarget(String targetId) {
            return withPathPart(UriKeys.TARGET, targetId);
        }

        private UriBuilder withPathPart(UriKeys key, String value) {
            // A null value is stored as null and build writes the placeholder for it.
            pathParts.put(key, value);
            return this;
        }

        public UriBuilder withNoSync() {
            // Only the key's presence matters; ParsedUri.isSyncSuppressed checks the key, not the
            // value.
            options.put(UriOptions.NO_SYNC, "");
            return this;
        }

        public UriBuilder withBatch(long batchId, boolean finish) {
            String batchIdStr = Long.toString(batchId);
            options.put(UriOptions.BATCH_ID, batchIdStr);
            // BATCH_END is added only when finish is true and is never removed once set.
            if (finish) {
                options.put(UriOptions.BATCH_END, "");
            }
            return this;
        }
    }

    /**
     * Declaration order is the path order used by both build and ParsedUri.
     */
    enum UriKeys {
        TARGET,
        GROUP,
        PRODUCER,
        CARD
    }

    /**
     * Constant names are used as the query keys.
     */
    enum UriOptions {
        NO_SYNC,
        BATCH_ID,
        BATCH_END
    }

    /**
     * Class represents information encoded in the URI, if any.
     */
    public static class ParsedUri {
        private final EnumMap<UriKeys, String> uriMap;
        private final EnumMap<UriOptions, String> options;

        public ParsedUri(@Nullable final Uri uri) {
            uriMap = new EnumMap<>(UriKeys.class);
            options = new EnumMap<>(UriOptions.class);

            if (uri == null) return;

            // Create a map to easily retrieve all URI pieces.
            Iterator<String> pathIt = uri.getPathSegments().iterator();
            // Path segments beyond the fourth are ignored; a shorter path leaves the later keys
            // absent.
            for (UriKeys key : UriKeys.values()) {
                if (!pathIt.hasNext()) {
                    break;
                }
                String val = pathIt.next();
                // Placeholder segments are left out so the getters return null for them.
                if (!UNSPECIFIED_URI_COMPONENT.equals(val)) {
                    uriMap.put(key, val);
                }
            }
            for (UriOptions option : UriOptions.values()) {
                // An option with an empty value still counts as present.
                String value = uri.getQueryParameter(option.name());
                if (value != null) {
                    options.put(option, value);
                }
            }
        }

        @Nullable
        public String getTargetId() {
            return uriMap.get(UriKeys.TARGET);
        }

        @Nullable
        public String getGroupId() {
            return uriMap.get(UriKeys.GROUP);
        }

        /**
         * Replaces any producer ID parsed from the URI.
         */
        public void setProducerId(String producerId) {
            uriMap.put(UriKeys.PRODUCER, producerId);
        }

        @Nullable
        public String getProducerId() {
            return uriMap.get(UriKeys.PRODUCER);
        }

        @Nullable
        public String getCardId() {
            return uriMap.get(UriKeys.CARD);
        }

        public boolean isSyncSuppressed() {
            return options.containsKey(UriOptions.NO_SYNC);
        }

        @Nullable
        public Long getBatchId() {
            String batchIdStr = options.get(UriOptions.BATCH_ID);
            Long id;
            try {
                // A non-numeric value goes to RuntimeUtils.warnOrDie and, if that returns, yields
                // null.
                id = batchIdStr == null ? null : Long.valueOf(batchIdStr);
            } catch (NumberFormatException e) {
                RuntimeUtils.warnOrDie(TAG, "Unexpected batchId: " + batchIdStr);
                id = null;
            }

            return id;
        }

        public boolean endsBatch() {
            return options.containsKey(UriOptions.BATCH_END);
        }

        @Override
        public String toString() {
            StringBuilder uriString = new StringBuilder(getClass().getSimpleName());
            uriString.append("(");
            for (Iterator<UriKeys> keyIt = uriMap.keySet().iterator(); keyIt.hasNext(); ) {
                UriKeys key = keyIt.next();
                uriString.append(key.name()).append("=");
                // The card ID passes through RuntimeUtils.obscure; other keys are shown as they
                // are.
                uriString.append(
                        UriKeys.CARD.equals(key) ? RuntimeUtils.obscure(uriMap.get(key))
                                : uriMap.get(key));
                if (keyIt.hasNext()) {
                    uriString.append(", ");
                }
            }
            return uriString.append(")").toString();
        }
    }

    /**
     * From query parameters, builds a ContentProvider lookup query.
     */
    public static class Query {
        public final String selection;
        public final String[] selectionArgs;

        public Query(final String selection, final String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public static Query fromUri(final Uri uri) {
            return fromUri(uri, false);
        }

        public static Query fromUri(final Uri uri, final boolean includeOriginal) {
            ParsedUri parsedUri = new ParsedUri(uri);
            return fromUri(parsedUri, includeOriginal);
        }

        public static Query fromUri(final ParsedUri uri) {
            return fromUri(uri, false);
        }

        /**
         * Each non-null part adds one clause joined by AND, and its value goes into the args in
         * the same order as the placeholders. A URI with no parts gives an empty selection and no
         * args, which and/or treat as no constraint. Example: producer "p" and group "g" with
         * includeOriginal give "producer_id=? AND (group_id=? OR group_id_orig=?)" with args ["p",
         * "g", "g"].
         */
        public static Query fromUri(final ParsedUri uri, final boolean includeOriginal) {
            ArrayList<String> whereSegments = new ArrayList<>(2);
            ArrayList<String> whereArgs = new ArrayList<>(3);
            if (uri.getProducerId() != null) {
                whereSegments.add(CardsColumns.PRODUCER_ID + "=?");
                whereArgs.add(uri.getProducerId());
            }
            if (uri.getCardId() != null) {
                whereSegments.add(CardsColumns.CARD_ID + "=?");
                whereArgs.add(uri.getCardId());
            }

            // For overridable parameters, if includeOriginal is set, then we query on both the
            // current and the original column.
            if (uri.getGroupId() != null) {
                addOverridableField(uri.getGroupId(), CardsColumns.GROUP_ID,
                        CardsColumns.GROUP_ID_ORIG, includeOriginal, whereSegments, whereArgs);
            }
            if (uri.getTargetId() != null) {
                addOverridableField(uri.getTargetId(), CardsColumns.TARGET,
                        CardsColumns.TARGET_ORIG, includeOriginal, whereSegments, whereArgs);
            }

            String selection = TextUtils.join(" AND ", whereSegments);
            return new Query(selection, whereArgs.toArray(new String[whereArgs.size()]));
        }

        private static void addOverridableField(final String uriField, final String currentCol,
                                                final String originalCol,
                                                final boolean includeOriginal,
                                                final ArrayList<String> cols,
                                                final ArrayList<String> args) {
            if (includeOriginal) {
                cols.add("(" + currentCol + "=? OR " + originalCol + "=?)");
            } else {
                cols.add(currentCol + "=?");
            }
            args.add(uriField);
            // The second copy fills the placeholder for the original column; the arg count must
            // match the number of "?".
            if (includeOriginal) {
                args.add(uriField);
            }
        }

        public Query and(final Query other) {
            return combine(" AND ", other);
        }

        public Query or(final Query other) {
            return combine(" OR ", other);
        }

        private Query combine(final String operator, final Query other) {
            // An empty side adds nothing, so the other query is returned as the same object, not a
            // copy.
            if (TextUtils.isEmpty(selection)) {
                return other;
            }
            if (TextUtils.isEmpty(other.selection)) {
                return this;
            }
            // Parentheses keep each side's own AND/OR grouping; args are this query's followed by
            // the other's, matching placeholder order.
            String newSelection = "(" + selection + ")" + operator + "(" + other.selection + ")";
            String[] newArgs = new String[selectionArgs.length + other.selectionArgs.length];
            System.arraycopy(selectionArgs, 0, newArgs, 0, selectionArgs.length);
            System.arraycopy(other.selectionArgs, 0, newArgs, selectionArgs.length,
                    other.selectionArgs.length);

            return new Query(newSelection, newArgs);
        }

    }
}
