/*
 * Inserts a tree of related items into SQLite one level at a time, then reads back the generated
 * ids so child rows can refer to their parents. The caller builds the tree with addBranch, which
 * creates one root Table, and each Table's addBranch adds child Tables. execInsertIfRoot walks the
 * levels from the root down. For each level it queues that level's rows by descending from the
 * root through the parent items, then flushes them and looks up their ids. Ids go to
 * applyIdFunction before the next level is built, so child getInsertValuesFunction calls receive
 * parent items that applyIdFunction has already updated.
 */
package com.gartaro.mobileappkit.database

import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import android.util.SparseIntArray
import com.gartaro.mobileappkit.extensions.forEachIndexed
import com.gartaro.mobileappkit.extensions.selectLongs
import com.gartaro.mobileappkit.extensions.selectMaxLong
import com.gartaro.mobileappkit.utils.ActivityTimer

class DatabaseTreeInserter(private val database: SQLiteDatabase) : ITreeInsert {

    companion object {
        const val DEBUG_TIMINGS = false
        const val DEBUG_TREE = false
        const val LOG_TAG = "DatabaseTreeInserter"
    }

    /**
     * Set once by addBranch; a second root branch throws, so one inserter builds one tree.
     */
    private var rootTable: Table? = null

    ////////////////////////////////////////////////////////////////////////////////

    override fun addBranch(tableName: String, parentIdColumnName: String?, getItemsFunction: (Any?) -> Any, itemsMayAlreadyHaveSiblings: Boolean, idColumnName: String?, insertColumnNames: Array<String>, getInsertValuesFunction: (Any?, Int, Any) -> String, applyIdFunction: ((Any, Long) -> Unit)?): ITreeInsert {
        // Add root branch
        if (rootTable != null) throw IllegalStateException("Cannot add tree for $tableName - already have root tree for ${rootTable!!.tableName}")
        rootTable = Table(tableName, parentIdColumnName, getItemsFunction, itemsMayAlreadyHaveSiblings, idColumnName, insertColumnNames, getInsertValuesFunction, applyIdFunction)
        return rootTable!!
    }

    ////////////////////////////////////////////////////////////////////////////////

    override fun execInsertIfRoot() {
        // Nothing is inserted unless a root exists; the local copy shadows the field so the calls
        // below need no !!.
        val rootTable = rootTable ?: throw IllegalStateException("Unable to perform tree insert: no root tree has been added")

        // Each pass handles one depth: pass 0 queues root rows and reads their ids, pass 1
        // descends through the root's items into its child tables, and so on. Example: root →
        // child → grandchild gives getLevelCount 3 and three passes. The order matters because ids
        // from one pass must be applied before the next pass builds child values.
        for (levelMarker in 0 until rootTable.getLevelCount()) {
            rootTable.createItems(levelMarker, null)
            rootTable.completeProcessing(levelMarker)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    inner class Table(val tableName: String,
                      private val parentIdColumnName: String?,
                      private val getItemsFunction: (Any?) -> Any,
                      private val itemsMayAlreadyHaveSiblings: Boolean,
                      private val idColumnName: String? = null,
                      insertColumnNames: Array<String>,
                      val getInsertValuesFunction: (Any?, Int, Any) -> String,
                      private val applyIdFunction: ((Any, Long) -> Unit)?) : ITreeInsert {

        /**
         * Queues each item with its values string; its itemList and totalRowCount are used later
         * to pair ids with items and to check the count.
         */
        val bulkInserter = DatabaseBulkInserter<Any>(database, tableName, *insertColumnNames)
        private val childTableList = ArrayList<Table>()
        /**
         * Highest id in the table before this insert; rows above it are taken as the new ones.
         */
        private var maxPreInsertId: Long = 0L
        /**
         * Set when createItems first reaches level 0, so the baseline is read once before any of
         * this pass's rows are queued, even though createItems runs once per parent item.
         */
        private var maxPreInsertIdRead = false

        /**
         * Ids read back after the flush, in the order selectLongs returns them; the first one
         * becomes minParentId for child tables.
         */
        private var itemIdList: List<Long>? = null

        init {
            // Without a parent id column, new rows can only be found by id order. That needs an id
            // column and the max id taken before this table's rows are inserted.
            if (itemsMayAlreadyHaveSiblings) {
                if (idColumnName == null) {
                    throw IllegalArgumentException("$tableName table must have an id column when items may already have siblings")
                }
                maxPreInsertId = database.selectMaxLong(tableName, idColumnName) ?: 0L
            } else if (parentIdColumnName == null) {
                throw IllegalArgumentException("$tableName table must have a parent id column when items won't already have siblings")
            }
        }

        ////////////////////////////////////////////////////////////////////////////////

        // Add child branch
        override fun addBranch(tableName: String, parentIdColumnName: String?, getItemsFunction: (Any?) -> Any, itemsMayAlreadyHaveSiblings: Boolean, idColumnName: String?, insertColumnNames: Array<String>, getInsertValuesFunction: (Any?, Int, Any) -> String, applyIdFunction: ((Any, Long) -> Unit)?): Table {
            // Constructing the child runs its init, which may already read its max id at this
            // point.
            val childTable = Table(tableName, parentIdColumnName, getItemsFunction, itemsMayAlreadyHaveSiblings, idColumnName, insertColumnNames, getInsertValuesFunction, applyIdFunction)
            childTableList.add(childTable)
            return childTable
        }

        ////////////////////////////////////////////////////////////////////////////////

        internal fun getLevelCount(): Int {
            // One for this table plus the deepest child chain; a leaf returns 1.
            var levelCount = 1
            for (childTable in childTableList) {
                val childTableLevelCount = childTable.getLevelCount() + 1
                if (childTableLevelCount > levelCount) {
                    levelCount = childTableLevelCount
                }
            }
            return levelCount
        }

        ////////////////////////////////////////////////////////////////////////////////

        internal fun createItems(levelMarker: Int, parentItem: Any?) {
            // Level 0 means this table's own rows: ask getItemsFunction for the parent's items and
            // queue each one with its values.
            if (levelMarker == 0) {
                if (itemsMayAlreadyHaveSiblings && !maxPreInsertIdRead) {
                    maxPreInsertId = database.selectMaxLong(tableName, idColumnName!!) ?: 0L
                    maxPreInsertIdRead = true
                }
                val addItem = fun(i: Int, item: Any) {
                    val insertValuesString = getInsertValuesFunction(parentItem, i, item)
                    bulkInserter.addItem(item, insertValuesString)
                }

                // Index is the position for Array and Iterable, but the key for SparseArray and
                // SparseIntArray, so a SparseArray with keys 5 and 9 passes 5 and 9. A null item
                // fails at !!, and any other returned type throws.
                when (val items = getItemsFunction(parentItem)) {
                    is Array<*> -> {
                        for (i in items.indices) {
                            addItem(i, items[i]!!)
                        }
                    }
                    is Iterable<*> -> {
                        for ((i, item) in items.withIndex()) {
                            addItem(i, item!!)
                        }
                    }
                    is HashMap<*, *> -> {
                        items.forEachIndexed { index, value ->
                            addItem(index, value!!)
                        }
                    }
                    is SparseArray<*> -> {
                        for (i in 0 until items.size()) {
                            val index = items.keyAt(i)
                            val value = items.valueAt(i)!!
                            addItem(index, value)
                        }
                    }
                    is SparseIntArray -> {
                        for (i in 0 until items.size()) {
                            val index = items.keyAt(i)
                            val value = items.valueAt(i)
                            // SparseIntArray values are Ints, boxed to Any to serve as the item.
                            addItem(index, value)
                        }
                    }
                    else -> {
                        throw IllegalArgumentException("$tableName get items function has returned invalid type: ${items.javaClass.simpleName}")
                    }
                }
            } else if (levelMarker > 0) {
                // Above level 0, re-fetch this table's items from the parent item and hand each
                // one to every child table, one level lower, as that child's parent item;
                // getItemsFunction runs once per child table.
                for (childTable in childTableList) {

                    val addChildItem = fun(childItem: Any) {
                        childTable.createItems(levelMarker - 1, childItem)
                    }

                    when (val items = getItemsFunction(parentItem)) {
                        is Array<*> -> {
                            for (item in items) {
                                addChildItem(item!!)
                            }
                        }
                        is Iterable<*> -> {
                            for (item in items) {
                                addChildItem(item!!)
                            }
                        }
                        is HashMap<*, *> -> {
                            items.forEachIndexed { _, value ->
                                addChildItem(value!!)
                            }
                        }
                        is SparseArray<*> -> {
                            for (i in 0 until items.size()) {
                                val key = items.keyAt(i)
                                val value = items.valueAt(i)!!
                                addChildItem(value)
                            }
                        }
                        is SparseIntArray -> {
                            for (i in 0 until items.size()) {
                                val key = items.keyAt(i)
                                val value = items.valueAt(i)
                                addChildItem(value)
                            }
                        }
                    }
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////////

        internal fun completeProcessing(levelMarker: Int, minParentId: Long? = null) {
            if (levelMarker == 0) {
                if (itemsMayAlreadyHaveSiblings && !maxPreInsertIdRead) {
                    // createItems never reached this table, so none of its rows are inserted yet.
                    maxPreInsertId = database.selectMaxLong(tableName, idColumnName!!) ?: 0L
                }
                // Writes all queued rows for this level before their ids are looked up.
                bulkInserter.flush()

                // If we have an id column name assigned...
                if (idColumnName != null) {
                    ActivityTimer()

                    // Example with siblings: the max id was 40 and 3 rows go in as 41–43, so ids
                    // from 41 are selected. Without siblings, children use the parent's first id:
                    // parents 41–43 give minParentId 41 and rows with parent id >= 41. A root
                    // table without siblings gets no id list.
                    itemIdList = if (itemsMayAlreadyHaveSiblings) {
                        // Select ids of the rows above the highest id found before inserting
                        database.selectLongs(tableName, idColumnName, maxPreInsertId + 1)
                    } else if (minParentId != null) {
                        // Select ids of the rows whose parent id is at least the first parent id
                        database.selectLongs(tableName, idColumnName, "${parentIdColumnName!!} >= $minParentId")
                    } else {
                        null
                    }

                    if (itemIdList != null) {
                        // The count must match the queued rows, otherwise the pairing below would
                        // be misaligned.
                        if (itemIdList!!.size != bulkInserter.totalRowCount) {
                            throw RuntimeException("Expected ${bulkInserter.totalRowCount} $tableName id(s), but found ${itemIdList!!.size}")
                        }

                        // If we have an identity apply function assigned, call it for each item
                        if (applyIdFunction != null) {
                            // Pairs the i-th id with the i-th queued item, so it relies on ids
                            // coming back in insert order.
                            for ((i, item) in bulkInserter.itemList.withIndex()) {
                                val id = itemIdList!![i]
                                applyIdFunction.invoke(item, id)
                            }
                        }
                    }
                }
            } else if (levelMarker > 0) {
                // Passes this table's first id down as the lower bound for the children's parent
                // id lookup; with no ids it passes null, and a child without siblings then gets no
                // id list.
                for (childTable in childTableList) {
                    childTable.completeProcessing(levelMarker - 1, minParentId = itemIdList?.getOrNull(0))
                }
            }
        }

        /**
         * Empty for a branch: only the DatabaseTreeInserter's own execInsertIfRoot runs the
         * insert.
         */
        override fun execInsertIfRoot() {

        }

    }

}
