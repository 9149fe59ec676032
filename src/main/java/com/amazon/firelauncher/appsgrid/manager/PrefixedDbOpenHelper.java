package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;

import com.amazon.firelauncher.appsgrid.db.AppDbMetadata;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;

import java.util.Objects;

/**
 * A {@link DbOpenHelper} with the tables of another helper but a prefixed database name, so it uses a separate database.
 */
public class PrefixedDbOpenHelper extends DbOpenHelper {

    /**
     * Creates a helper using the table metadata of the given helper and a database name carrying the given prefix.
     *
     * @param context    the application context
     * @param dbHelper   the main db openhelper
     * @param dbPrefix   the db prefix
     */
    public PrefixedDbOpenHelper(final Context context, final DbOpenHelper dbHelper, final String dbPrefix) {
        // The table metadata is shared with dbHelper, so both databases have the same schema while
        // living in separate files. The application context is used so the helper does not hold a
        // shorter-lived context.
        super(context.getApplicationContext(), new PrefixedDbMetadata(dbPrefix), dbHelper.getTableMetadata());
    }

    /**
     * Metadata class which returns the {@link AppDbMetadata} database name with a name prefix.
     */
    private static class PrefixedDbMetadata extends AppDbMetadata {
        private final String prefix;

        /**
         * Creates a new prefixed metadata object with the specified prefix. It is required that the prefix is not null.
         *
         * @param prefix the prefix of the database
         */
        public PrefixedDbMetadata(final String prefix) {
            // Rejecting null here keeps databaseName() from producing a name that starts with
            // "null".
            this.prefix = Objects.requireNonNull(prefix);
        }

        @Override
        public String databaseName() {
            return prefix + super.databaseName();
        }
    }

}
