/*
 * Implements TargetDao on a RoomDatabase and stores targets and their cards in two tables,
 * `targets` and `cards`. The constructor only builds the write adapters and the shared delete
 * statement; nothing runs until a method is called. Writes each open their own transaction, and a
 * partial failure rolls back the whole call. Blocking reads return lists or a raw cursor. Flow
 * reads hold one bound query and re-run it whenever Room reports a change to the table they watch.
 * One shared Converters instance turns maps, filter-category lists, rules and templates into
 * strings on write and parses them back on read, so every column must round-trip through it. A
 * card row is identified by the triple cardId, producerId and targetId.
 */
package com.amazon.firelauncher.target.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.amazon.firecard.consumerapi.model.v2.FilterCategory;
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryRule;
import com.amazon.firecard.template.Template;
import com.amazon.firelauncher.target.data.database.entity.DbCloudCard;
import com.amazon.firelauncher.target.data.database.entity.DbCloudCardUpdate;
import com.amazon.firelauncher.target.data.database.entity.DbTarget;
import com.amazon.firelauncher.target.data.database.entity.DbTargetRefreshIdUpdate;
import com.amazon.firelauncher.target.data.database.entity.DbTargetUpdate;
import com.amazon.firelauncher.target.data.database.utils.TargetData;
import com.amazon.firelauncher.target.data.database.utils.TargetWithCards;
import com.amazon.firelauncher.target.data.repository.entity.RefreshCandidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * All fields are final and set once in the constructor, so the adapters and the prepared delete
 * statement are reused across every call on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TargetDao_Impl implements TargetDao {
  // The database behind every adapter, statement, transaction and Flow. Room's table-invalidation
  // tracking on this database is what makes the Flow queries re-emit.
  private final RoomDatabase __db;

  // Writes whole DbTarget rows. The INSERT OR REPLACE query means a row whose key already exists
  // is replaced in full, including refreshId and retryCount.
  private final EntityInsertionAdapter<DbTarget> __insertionAdapterOfDbTarget;

  // Writes whole DbCloudCard rows with INSERT OR REPLACE. An existing row with the same key is
  // overwritten, rank included.
  private final EntityInsertionAdapter<DbCloudCard> __insertionAdapterOfDbCloudCard;

  // Updates existing card rows from the partial DbCloudCardUpdate shape. Its SET list has no
  // `rank`, so a card keeps its stored position in the ordering.
  private final EntityDeletionOrUpdateAdapter<DbCloudCardUpdate> __updateAdapterOfDbCloudCardUpdateAsDbCloudCard;

  // Updates only `expiry` of a target row that already exists. All other target columns are left
  // as stored.
  private final EntityDeletionOrUpdateAdapter<DbTargetUpdate> __updateAdapterOfDbTargetUpdateAsDbTarget;

  // Updates only `refreshId` of a target row that already exists. Expiry, retryCount and the
  // serialized columns are left as stored.
  private final EntityDeletionOrUpdateAdapter<DbTargetRefreshIdUpdate> __updateAdapterOfDbTargetRefreshIdUpdateAsDbTarget;

  // Reusable DELETE statement. Callers must pair acquire with release so the compiled statement
  // can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCard;

  private final Converters __converters = new Converters();

  // Only supplies SQL text and bind logic to the adapters. No statement is run here, so building
  // the DAO does not touch the database file.
  public TargetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbTarget = new EntityInsertionAdapter<DbTarget>(__db) {
      @Override
      public String createQuery() {
        // The eight columns here set the bind positions 1 to 8 used below. A column added to the
        // list needs a matching bind at the same position, or values shift into the wrong columns.
        return "INSERT OR REPLACE INTO `targets` (`targetId`,`expiry`,`invalidationContext`,`displayProperties`,`filterCategories`,`filterCategoryRules`,`refreshId`,`retryCount`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTarget value) {
        // Each nullable field is bound as SQL NULL when absent. Reads turn NULL back into a Java
        // null, so absent values round-trip.
        if (value.getTargetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTargetId());
        }
        if (value.getExpiry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getExpiry());
        }
        // Map-valued fields go through the converter first. A null converter result is stored as
        // NULL rather than as a string.
        final String _tmp = __converters.fromStringMap(value.getInvalidationContext());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __converters.fromMap(value.getDisplayProperties());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        // Filter categories and their rules are stored as two separate string columns. getTargets
        // and getDbTarget decode each one with its own converter.
        final String _tmp_2 = __converters.fromFilterCategoryListToString(value.getFilterCategories());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3 = __converters.fromFilterCategoryRulesToString(value.getFilterCategoryRules());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        if (value.getRefreshId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRefreshId());
        }
        // retryCount is a primitive int and is always bound as a number. The read paths therefore
        // fetch it with getInt and no null check.
        stmt.bindLong(8, value.getRetryCount());
      }
    };
    this.__insertionAdapterOfDbCloudCard = new EntityInsertionAdapter<DbCloudCard>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns, bound at positions 1 to 14 in this order. `rank` is included here but
        // not in the card update query, so only an insert can change a card's rank.
        return "INSERT OR REPLACE INTO `cards` (`cardId`,`producerId`,`targetId`,`rank`,`cardType`,`extras`,`templates`,`presentationVersion`,`expiry`,`invalidationContext`,`onDeviceCardId`,`onDeviceProducerId`,`requiredConnectionStatus`,`flags`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCloudCard value) {
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getProducerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProducerId());
        }
        if (value.getTargetId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTargetId());
        }
        // rank is a primitive and is never NULL. getCards and getDeviceCards sort on this column.
        stmt.bindLong(4, value.getRank());
        if (value.getCardType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCardType());
        }
        // Both extras and invalidationContext use the string-map converter. On read, both are
        // decoded with toStringMap.
        final String _tmp = __converters.fromStringMap(value.getExtras());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // The template list is stored as a single string and is decoded by fromStringToTemplate on
        // read.
        final String _tmp_1 = __converters.fromTemplateToString(value.getTemplates());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getPresentationVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPresentationVersion());
        }
        if (value.getExpiry() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getExpiry());
        }
        final String _tmp_2 = __converters.fromStringMap(value.getInvalidationContext());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        if (value.getOnDeviceCardId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOnDeviceCardId());
        }
        if (value.getOnDeviceProducerId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOnDeviceProducerId());
        }
        if (value.getRequiredConnectionStatus() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRequiredConnectionStatus());
        }
        // flags is a primitive int, always stored as a number and read back with getInt.
        stmt.bindLong(14, value.getFlags());
      }
    };
    this.__updateAdapterOfDbCloudCardUpdateAsDbCloudCard = new EntityDeletionOrUpdateAdapter<DbCloudCardUpdate>(__db) {
      @Override
      public String createQuery() {
        // The SET part covers 13 columns, positions 1 to 13, and the WHERE part repeats the
        // composite key at positions 14 to 16. The key columns are set to the values they are
        // matched on, so they never actually change. When no row matches, nothing is updated and
        // no error is raised.
        return "UPDATE OR ABORT `cards` SET `cardId` = ?,`producerId` = ?,`targetId` = ?,`cardType` = ?,`extras` = ?,`templates` = ?,`presentationVersion` = ?,`expiry` = ?,`invalidationContext` = ?,`onDeviceCardId` = ?,`onDeviceProducerId` = ?,`requiredConnectionStatus` = ?,`flags` = ? WHERE `cardId` = ? AND `producerId` = ? AND `targetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCloudCardUpdate value) {
        // The SET values are bound first, in the order of the SET list, which skips rank. That is
        // why cardType sits at position 4 here but at position 5 in the insert.
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getProducerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProducerId());
        }
        if (value.getTargetId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTargetId());
        }
        if (value.getCardType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCardType());
        }
        final String _tmp = __converters.fromStringMap(value.getExtras());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = __converters.fromTemplateToString(value.getTemplates());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getPresentationVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPresentationVersion());
        }
        if (value.getExpiry() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getExpiry());
        }
        final String _tmp_2 = __converters.fromStringMap(value.getInvalidationContext());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        if (value.getOnDeviceCardId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOnDeviceCardId());
        }
        if (value.getOnDeviceProducerId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOnDeviceProducerId());
        }
        if (value.getRequiredConnectionStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRequiredConnectionStatus());
        }
        stmt.bindLong(13, value.getFlags());
        // The WHERE part binds the same key fields again. Because `col = NULL` is never true in
        // SQL, an update whose key has a null part matches no row.
        if (value.getCardId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCardId());
        }
        if (value.getProducerId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getProducerId());
        }
        if (value.getTargetId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTargetId());
        }
      }
    };
    this.__updateAdapterOfDbTargetUpdateAsDbTarget = new EntityDeletionOrUpdateAdapter<DbTargetUpdate>(__db) {
      @Override
      public String createQuery() {
        // Position 3 repeats targetId for the WHERE clause. Setting targetId to its own value
        // leaves the key unchanged, so only expiry actually changes.
        return "UPDATE OR ABORT `targets` SET `targetId` = ?,`expiry` = ? WHERE `targetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTargetUpdate value) {
        if (value.getTargetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTargetId());
        }
        if (value.getExpiry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getExpiry());
        }
        // A null targetId binds NULL in the WHERE clause, which matches no row. The update then
        // does nothing.
        if (value.getTargetId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTargetId());
        }
      }
    };
    this.__updateAdapterOfDbTargetRefreshIdUpdateAsDbTarget = new EntityDeletionOrUpdateAdapter<DbTargetRefreshIdUpdate>(__db) {
      @Override
      public String createQuery() {
        // Same layout as the expiry update, but the only column that changes is refreshId.
        return "UPDATE OR ABORT `targets` SET `targetId` = ?,`refreshId` = ? WHERE `targetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTargetRefreshIdUpdate value) {
        if (value.getTargetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTargetId());
        }
        if (value.getRefreshId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRefreshId());
        }
        // The WHERE value comes from the same getter as position 1. This keeps the row key from
        // being changed by this update.
        if (value.getTargetId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTargetId());
        }
      }
    };
    this.__preparedStmtOfDeleteCard = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes exactly one card by its full composite key. Any null argument makes the row
        // unmatched, because `= NULL` never holds.
        final String _query = "DELETE FROM cards WHERE cardId = ? AND producerId = ? AND targetId = ?";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, so a failure on any element rolls back every
  // earlier insert in the same call. Room's assertNotSuspendingTransaction check rejects this
  // blocking call when it is made from inside a coroutine-based Room transaction.
  @Override
  public void insertTargets(final List<DbTarget> targets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbTarget.insert(targets);
      // Without this mark, endTransaction in the finally block rolls back. So it must stay the
      // last step inside try.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same single-transaction pattern as insertTargets. An existing card with the same key is
  // replaced in full.
  @Override
  public void insertCards(final List<DbCloudCard> cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbCloudCard.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs the update once per element within one transaction. Elements with no
  // matching row are skipped without error, so this method never creates a card.
  @Override
  public void updateCard(final List<DbCloudCardUpdate> cardUpdates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbCloudCardUpdateAsDbCloudCard.handleMultiple(cardUpdates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Changes only expiry of an existing target. A missing target leaves the table unchanged.
  @Override
  public void updateTarget(final DbTargetUpdate target) throws SQLiteException {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbTargetUpdateAsDbTarget.handle(target);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Changes only refreshId of an existing target. It runs in its own transaction, like the other
  // single-row writes.
  @Override
  public void updateTargetRefreshId(final DbTargetRefreshIdUpdate refreshIdUpdate) throws SQLiteException {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbTargetRefreshIdUpdateAsDbTarget.handle(refreshIdUpdate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Opens an outer transaction around the default implementation, so any writes that code makes
  // through this DAO commit or roll back as one unit. Nested beginTransaction calls inside those
  // writes join this transaction instead of committing on their own.
  @Override
  public void insertTargetsAndCards(final List<DbTarget> targets, final List<DbCloudCard> cards) {
    __db.beginTransaction();
    try {
      TargetDao.DefaultImpls.insertTargetsAndCards(this, targets, cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the three key parts first, then runs the delete in a transaction. A missing card is not
  // an error.
  @Override
  public void deleteCard(final String cardId, final String producerId, final String targetId) throws SQLiteException {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It must be released on every path, which the finally
    // block below does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCard.acquire();
    int _argIndex = 1;
    if (cardId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cardId);
    }
    _argIndex = 2;
    if (producerId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, producerId);
    }
    _argIndex = 3;
    if (targetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, targetId);
    }
    // Binding happens before the transaction opens. Only the execution itself is transactional.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction, even when the delete throws, so the shared statement is
      // never left checked out.
      __preparedStmtOfDeleteCard.release(_stmt);
    }
  }

  // Builds one placeholder per id: for ids [a, b, c] the SQL becomes `SELECT * FROM targets WHERE
  // targetId IN (?,?,?)` with three bound arguments. An empty list yields `IN ()`, which SQLite
  // treats as false, so the Flow emits an empty list. Rows come back in database order, not input
  // order, and a duplicated id still yields its row once.
  @Override
  public Flow<List<DbTarget>> getTargets(final List<String> targetIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM targets WHERE targetId IN (");
    final int _inputSize = targetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in list order starting at position 1. A null id binds NULL, which never
    // matches inside IN.
    for (String _item : targetIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The Flow watches only `targets` and runs the query outside a transaction. Each change to
    // that table re-runs call() with the same bound statement, so the statement must stay alive
    // for the Flow's whole lifetime.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"targets"}, new Callable<List<DbTarget>>() {
      @Override
      public List<DbTarget> call() throws Exception {
        // Each emission opens a fresh cursor over the current table contents, and the finally
        // block closes it before returning.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, and the lookup throws if a column
          // is missing. This keeps the mapping correct whatever column order `SELECT *` returns.
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final int _cursorIndexOfInvalidationContext = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationContext");
          final int _cursorIndexOfDisplayProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "displayProperties");
          final int _cursorIndexOfFilterCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "filterCategories");
          final int _cursorIndexOfFilterCategoryRules = CursorUtil.getColumnIndexOrThrow(_cursor, "filterCategoryRules");
          final int _cursorIndexOfRefreshId = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshId");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          // The list is presized to the row count so that adding rows does not trigger regrowth.
          final List<DbTarget> _result = new ArrayList<DbTarget>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbTarget _item;
            final String _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
            }
            final Long _tmpExpiry;
            if (_cursor.isNull(_cursorIndexOfExpiry)) {
              _tmpExpiry = null;
            } else {
              _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
            }
            final Map<String, String> _tmpInvalidationContext;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfInvalidationContext)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfInvalidationContext);
            }
            // The decoded value for a NULL column is whatever toStringMap returns for null. No
            // separate default is applied here.
            _tmpInvalidationContext = __converters.toStringMap(_tmp);
            final Map<String, Object> _tmpDisplayProperties;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDisplayProperties)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDisplayProperties);
            }
            _tmpDisplayProperties = __converters.toMap(_tmp_1);
            final List<FilterCategory> _tmpFilterCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFilterCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFilterCategories);
            }
            _tmpFilterCategories = __converters.fromStringToCategoryList(_tmp_2);
            final List<FilterCategoryRule> _tmpFilterCategoryRules;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfFilterCategoryRules)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfFilterCategoryRules);
            }
            _tmpFilterCategoryRules = __converters.fromStringToCategoryRules(_tmp_3);
            final String _tmpRefreshId;
            if (_cursor.isNull(_cursorIndexOfRefreshId)) {
              _tmpRefreshId = null;
            } else {
              _tmpRefreshId = _cursor.getString(_cursorIndexOfRefreshId);
            }
            final int _tmpRetryCount;
            // Read without a null check, because every insert binds retryCount from a primitive.
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            // Constructor arguments follow the column order of the insert query. Reordering
            // DbTarget's constructor parameters would require changing this call.
            _item = new DbTarget(_tmpTargetId,_tmpExpiry,_tmpInvalidationContext,_tmpDisplayProperties,_tmpFilterCategories,_tmpFilterCategoryRules,_tmpRefreshId,_tmpRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared statement is returned to Room's pool only when this callable is finalized.
      // Releasing it earlier would break later re-runs of the Flow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup that returns which of the given ids exist in `targets`. For example, input [a,
  // b, a] with only a stored gives [a]: each matching row appears once, in database order.
  @Override
  public List<String> getAvailableTargets(final List<String> targetIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT targetId FROM targets WHERE targetId IN (");
    final int _inputSize = targetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : targetIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The blocking-call check runs after binding but before the query, so a rejected call never
    // opens a cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        // Column 0 is the only selected column, targetId. A NULL there is passed through as null.
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed first and the statement is then returned to the pool. Both happen
      // even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Emits the row for one target, or null when no such row exists. It re-emits on every change to
  // `targets`, including changes to other targets.
  @Override
  public Flow<DbTarget> getDbTarget(final String targetId) {
    final String _sql = "SELECT * FROM targets WHERE targetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (targetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[]{"targets"}, new Callable<DbTarget>() {
      @Override
      public DbTarget call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final int _cursorIndexOfInvalidationContext = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationContext");
          final int _cursorIndexOfDisplayProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "displayProperties");
          final int _cursorIndexOfFilterCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "filterCategories");
          final int _cursorIndexOfFilterCategoryRules = CursorUtil.getColumnIndexOrThrow(_cursor, "filterCategoryRules");
          final int _cursorIndexOfRefreshId = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshId");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final DbTarget _result;
          // Only the first matching row is read. Any further matches would be ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
            }
            final Long _tmpExpiry;
            if (_cursor.isNull(_cursorIndexOfExpiry)) {
              _tmpExpiry = null;
            } else {
              _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
            }
            final Map<String, String> _tmpInvalidationContext;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfInvalidationContext)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfInvalidationContext);
            }
            _tmpInvalidationContext = __converters.toStringMap(_tmp);
            final Map<String, Object> _tmpDisplayProperties;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDisplayProperties)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDisplayProperties);
            }
            _tmpDisplayProperties = __converters.toMap(_tmp_1);
            final List<FilterCategory> _tmpFilterCategories;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFilterCategories)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFilterCategories);
            }
            _tmpFilterCategories = __converters.fromStringToCategoryList(_tmp_2);
            final List<FilterCategoryRule> _tmpFilterCategoryRules;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfFilterCategoryRules)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfFilterCategoryRules);
            }
            _tmpFilterCategoryRules = __converters.fromStringToCategoryRules(_tmp_3);
            final String _tmpRefreshId;
            if (_cursor.isNull(_cursorIndexOfRefreshId)) {
              _tmpRefreshId = null;
            } else {
              _tmpRefreshId = _cursor.getString(_cursorIndexOfRefreshId);
            }
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            _result = new DbTarget(_tmpTargetId,_tmpExpiry,_tmpInvalidationContext,_tmpDisplayProperties,_tmpFilterCategories,_tmpFilterCategoryRules,_tmpRefreshId,_tmpRetryCount);
          } else {
            // A missing target produces a null emission rather than an empty result or an
            // exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits all cards of one target ordered by rank ascending. The Flow watches only `cards`, so a
  // change to `targets` alone does not cause a re-emission.
  @Override
  public Flow<List<DbCloudCard>> getCards(final String targetId) {
    final String _sql = "SELECT * FROM cards WHERE targetId = ? ORDER BY rank ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (targetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[]{"cards"}, new Callable<List<DbCloudCard>>() {
      @Override
      public List<DbCloudCard> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
          final int _cursorIndexOfProducerId = CursorUtil.getColumnIndexOrThrow(_cursor, "producerId");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
          final int _cursorIndexOfTemplates = CursorUtil.getColumnIndexOrThrow(_cursor, "templates");
          final int _cursorIndexOfPresentationVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "presentationVersion");
          final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final int _cursorIndexOfInvalidationContext = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationContext");
          final int _cursorIndexOfOnDeviceCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "onDeviceCardId");
          final int _cursorIndexOfOnDeviceProducerId = CursorUtil.getColumnIndexOrThrow(_cursor, "onDeviceProducerId");
          final int _cursorIndexOfRequiredConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requiredConnectionStatus");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final List<DbCloudCard> _result = new ArrayList<DbCloudCard>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbCloudCard _item;
            final String _tmpCardId;
            if (_cursor.isNull(_cursorIndexOfCardId)) {
              _tmpCardId = null;
            } else {
              _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
            }
            final String _tmpProducerId;
            if (_cursor.isNull(_cursorIndexOfProducerId)) {
              _tmpProducerId = null;
            } else {
              _tmpProducerId = _cursor.getString(_cursorIndexOfProducerId);
            }
            final String _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
            }
            final long _tmpRank;
            // rank is read as a long with no null check, matching the primitive bound on insert.
            _tmpRank = _cursor.getLong(_cursorIndexOfRank);
            final String _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
            }
            final Map<String, String> _tmpExtras;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfExtras)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfExtras);
            }
            _tmpExtras = __converters.toStringMap(_tmp);
            final List<Template> _tmpTemplates;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTemplates)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTemplates);
            }
            // Templates are rebuilt from the single string column that fromTemplateToString wrote.
            _tmpTemplates = __converters.fromStringToTemplate(_tmp_1);
            final Integer _tmpPresentationVersion;
            if (_cursor.isNull(_cursorIndexOfPresentationVersion)) {
              _tmpPresentationVersion = null;
            } else {
              // presentationVersion stays nullable: a NULL column gives a null Integer rather than
              // 0.
              _tmpPresentationVersion = _cursor.getInt(_cursorIndexOfPresentationVersion);
            }
            final Long _tmpExpiry;
            if (_cursor.isNull(_cursorIndexOfExpiry)) {
              _tmpExpiry = null;
            } else {
              _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
            }
            final Map<String, String> _tmpInvalidationContext;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfInvalidationContext)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfInvalidationContext);
            }
            _tmpInvalidationContext = __converters.toStringMap(_tmp_2);
            final String _tmpOnDeviceCardId;
            if (_cursor.isNull(_cursorIndexOfOnDeviceCardId)) {
              _tmpOnDeviceCardId = null;
            } else {
              _tmpOnDeviceCardId = _cursor.getString(_cursorIndexOfOnDeviceCardId);
            }
            final String _tmpOnDeviceProducerId;
            if (_cursor.isNull(_cursorIndexOfOnDeviceProducerId)) {
              _tmpOnDeviceProducerId = null;
            } else {
              _tmpOnDeviceProducerId = _cursor.getString(_cursorIndexOfOnDeviceProducerId);
            }
            final String _tmpRequiredConnectionStatus;
            if (_cursor.isNull(_cursorIndexOfRequiredConnectionStatus)) {
              _tmpRequiredConnectionStatus = null;
            } else {
              _tmpRequiredConnectionStatus = _cursor.getString(_cursorIndexOfRequiredConnectionStatus);
            }
            final int _tmpFlags;
            // flags is read with no null check, because inserts and updates always bind it as a
            // number.
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            // Argument order mirrors the card insert's column order. Changing DbCloudCard's
            // constructor requires updating this call and the one in getDeviceCards together.
            _item = new DbCloudCard(_tmpCardId,_tmpProducerId,_tmpTargetId,_tmpRank,_tmpCardType,_tmpExtras,_tmpTemplates,_tmpPresentationVersion,_tmpExpiry,_tmpInvalidationContext,_tmpOnDeviceCardId,_tmpOnDeviceProducerId,_tmpRequiredConnectionStatus,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as getCards, but also filtered on onDeviceProducerId. A null producer id binds NULL and
  // matches nothing, so the Flow emits empty lists.
  @Override
  public Flow<List<DbCloudCard>> getDeviceCards(final String targetId,
      final String onDeviceProducerId) {
    final String _sql = "SELECT * FROM cards WHERE targetId = ? AND onDeviceProducerId = ? ORDER BY rank ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (targetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetId);
    }
    _argIndex = 2;
    if (onDeviceProducerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, onDeviceProducerId);
    }
    // Like getCards, this Flow watches only the `cards` table and re-runs the two-argument query
    // on each change to it.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"cards"}, new Callable<List<DbCloudCard>>() {
      @Override
      public List<DbCloudCard> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
          final int _cursorIndexOfProducerId = CursorUtil.getColumnIndexOrThrow(_cursor, "producerId");
          final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
          final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
          final int _cursorIndexOfTemplates = CursorUtil.getColumnIndexOrThrow(_cursor, "templates");
          final int _cursorIndexOfPresentationVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "presentationVersion");
          final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final int _cursorIndexOfInvalidationContext = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationContext");
          final int _cursorIndexOfOnDeviceCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "onDeviceCardId");
          final int _cursorIndexOfOnDeviceProducerId = CursorUtil.getColumnIndexOrThrow(_cursor, "onDeviceProducerId");
          final int _cursorIndexOfRequiredConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "requiredConnectionStatus");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final List<DbCloudCard> _result = new ArrayList<DbCloudCard>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbCloudCard _item;
            final String _tmpCardId;
            if (_cursor.isNull(_cursorIndexOfCardId)) {
              _tmpCardId = null;
            } else {
              _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
            }
            final String _tmpProducerId;
            if (_cursor.isNull(_cursorIndexOfProducerId)) {
              _tmpProducerId = null;
            } else {
              _tmpProducerId = _cursor.getString(_cursorIndexOfProducerId);
            }
            final String _tmpTargetId;
            if (_cursor.isNull(_cursorIndexOfTargetId)) {
              _tmpTargetId = null;
            } else {
              _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
            }
            final long _tmpRank;
            _tmpRank = _cursor.getLong(_cursorIndexOfRank);
            final String _tmpCardType;
            if (_cursor.isNull(_cursorIndexOfCardType)) {
              _tmpCardType = null;
            } else {
              _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
            }
            final Map<String, String> _tmpExtras;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfExtras)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfExtras);
            }
            _tmpExtras = __converters.toStringMap(_tmp);
            final List<Template> _tmpTemplates;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTemplates)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTemplates);
            }
            _tmpTemplates = __converters.fromStringToTemplate(_tmp_1);
            final Integer _tmpPresentationVersion;
            if (_cursor.isNull(_cursorIndexOfPresentationVersion)) {
              _tmpPresentationVersion = null;
            } else {
              _tmpPresentationVersion = _cursor.getInt(_cursorIndexOfPresentationVersion);
            }
            final Long _tmpExpiry;
            if (_cursor.isNull(_cursorIndexOfExpiry)) {
              _tmpExpiry = null;
            } else {
              _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
            }
            final Map<String, String> _tmpInvalidationContext;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfInvalidationContext)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfInvalidationContext);
            }
            _tmpInvalidationContext = __converters.toStringMap(_tmp_2);
            final String _tmpOnDeviceCardId;
            if (_cursor.isNull(_cursorIndexOfOnDeviceCardId)) {
              _tmpOnDeviceCardId = null;
            } else {
              _tmpOnDeviceCardId = _cursor.getString(_cursorIndexOfOnDeviceCardId);
            }
            final String _tmpOnDeviceProducerId;
            if (_cursor.isNull(_cursorIndexOfOnDeviceProducerId)) {
              _tmpOnDeviceProducerId = null;
            } else {
              _tmpOnDeviceProducerId = _cursor.getString(_cursorIndexOfOnDeviceProducerId);
            }
            final String _tmpRequiredConnectionStatus;
            if (_cursor.isNull(_cursorIndexOfRequiredConnectionStatus)) {
              _tmpRequiredConnectionStatus = null;
            } else {
              _tmpRequiredConnectionStatus = _cursor.getString(_cursorIndexOfRequiredConnectionStatus);
            }
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _item = new DbCloudCard(_tmpCardId,_tmpProducerId,_tmpTargetId,_tmpRank,_tmpCardType,_tmpExtras,_tmpTemplates,_tmpPresentationVersion,_tmpExpiry,_tmpInvalidationContext,_tmpOnDeviceCardId,_tmpOnDeviceProducerId,_tmpRequiredConnectionStatus,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a live cursor over a fixed subset of card columns, ordered by rank. It leaves out
  // extras, templates, invalidationContext, requiredConnectionStatus and flags. The caller owns
  // the cursor and must close it.
  @Override
  public Cursor getCardsDiagnosticInfo() {
    final String _sql = "SELECT cardId, producerId, targetId, rank, cardType, expiry, onDeviceCardId, onDeviceProducerId FROM cards ORDER BY rank ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  // Blocking query returning the four columns needed to judge whether each listed target should be
  // refreshed. Ids with no row are simply absent from the result.
  @Override
  public List<RefreshCandidate.Target> getTargetRefreshCandidates(final List<String> targetsIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects only the columns RefreshCandidate.Target is built from, so the serialized display
    // and filter columns are never decoded on this path.
    _stringBuilder.append("SELECT targetId, expiry, invalidationContext, retryCount FROM targets WHERE targetId IN (");
    final int _inputSize = targetsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : targetsIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
      final int _cursorIndexOfInvalidationContext = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationContext");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
      final List<RefreshCandidate.Target> _result = new ArrayList<RefreshCandidate.Target>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RefreshCandidate.Target _item_1;
        final String _tmpTargetId;
        if (_cursor.isNull(_cursorIndexOfTargetId)) {
          _tmpTargetId = null;
        } else {
          _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
        }
        final Long _tmpExpiry;
        if (_cursor.isNull(_cursorIndexOfExpiry)) {
          _tmpExpiry = null;
        } else {
          _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        }
        final Map<String, String> _tmpInvalidationContext;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfInvalidationContext)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfInvalidationContext);
        }
        // invalidationContext is decoded with the same converter that wrote it on insert.
        _tmpInvalidationContext = __converters.toStringMap(_tmp);
        final int _tmpRetryCount;
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        // Constructor order follows the SELECT list: targetId, expiry, invalidationContext,
        // retryCount.
        _item_1 = new RefreshCandidate.Target(_tmpTargetId,_tmpExpiry,_tmpInvalidationContext,_tmpRetryCount);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking query for cards of the given targets that carry at least one refresh trigger.
  @Override
  public List<RefreshCandidate.Card> getCardRefreshCandidatesInTargets(final List<String> targetsIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT cardId, producerId, targetId, expiry, invalidationContext FROM cards WHERE targetId IN (");
    final int _inputSize = targetsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The trailing condition drops cards whose expiry and invalidationContext are both NULL. For
    // example, a card with expiry NULL but a stored context is returned, while a card with both
    // NULL never is.
    _stringBuilder.append(") AND (expiry IS NOT NULL OR invalidationContext IS NOT NULL)");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : targetsIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The blocking-call check runs before the cursor is opened, as in the other blocking reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
      final int _cursorIndexOfProducerId = CursorUtil.getColumnIndexOrThrow(_cursor, "producerId");
      final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
      final int _cursorIndexOfInvalidationContext = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationContext");
      final List<RefreshCandidate.Card> _result = new ArrayList<RefreshCandidate.Card>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RefreshCandidate.Card _item_1;
        final String _tmpCardId;
        if (_cursor.isNull(_cursorIndexOfCardId)) {
          _tmpCardId = null;
        } else {
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        }
        final String _tmpProducerId;
        if (_cursor.isNull(_cursorIndexOfProducerId)) {
          _tmpProducerId = null;
        } else {
          _tmpProducerId = _cursor.getString(_cursorIndexOfProducerId);
        }
        final String _tmpTargetId;
        if (_cursor.isNull(_cursorIndexOfTargetId)) {
          _tmpTargetId = null;
        } else {
          _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
        }
        final Long _tmpExpiry;
        if (_cursor.isNull(_cursorIndexOfExpiry)) {
          _tmpExpiry = null;
        } else {
          _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        }
        final Map<String, String> _tmpInvalidationContext;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfInvalidationContext)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfInvalidationContext);
        }
        _tmpInvalidationContext = __converters.toStringMap(_tmp);
        // Each candidate carries the full composite key, so the caller can address the same row
        // again through updateCard or deleteCard.
        _item_1 = new RefreshCandidate.Card(_tmpCardId,_tmpProducerId,_tmpTargetId,_tmpExpiry,_tmpInvalidationContext);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Compiles a new statement on each call, because the placeholder count depends on the list size.
  // For example, two ids give `IN (?,?)`. An empty list gives `IN ()` and deletes nothing.
  @Override
  public void deleteTargets(final List<String> targetIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM targets WHERE targetId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, targetIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled before the transaction opens, and the delete runs inside it.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : targetIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Deletion of all listed targets succeeds or rolls back together.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Delegates to the interface's default implementation, which receives this DAO and can use the
  // queries above.
  @Override
  public Flow<TargetWithCards> getTarget(final String targetId) {
    return TargetDao.DefaultImpls.getTarget(this, targetId);
  }

  // Delegates to the interface's default implementation, like getTarget.
  @Override
  public Flow<TargetData> getTargetData(final String targetId) {
    return TargetDao.DefaultImpls.getTargetData(this, targetId);
  }

  // Returns an empty list, because this DAO creates its own Converters instance in the field above
  // instead of requiring one to be supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
