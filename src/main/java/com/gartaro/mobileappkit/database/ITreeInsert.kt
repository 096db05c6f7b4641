package com.gartaro.mobileappkit.database

/**
 * Allows for easy insertion of related items into a database.
 */
interface ITreeInsert {

    /**
     * Adds a root or sub branch at any level.
     *
     * @param tableName
     *      The name of the table
     *
     * @param parentIdColumnName
     *      The name of the column that holds the id of the parent row, such as "parent_id"
     *      Must be assigned if "itemsMayAlreadyHaveSiblings" is false
     *
     * @param getItemsFunction
     *      Returns an Array, Iterable, HashMap, SparseArray or SparseIntArray
     *      of the items that belong to the parent item
     *      Each item will be used with the following
     *      arguments in the "getInsertValuesFunction":
     *
     *      1. parentItemFromPreviousBranch
     *      2. index
     *      3. childItem
     *
     * @param itemsMayAlreadyHaveSiblings
     *      If true, the ids of the inserted rows are looked up as the ids above the
     *      highest id that was in the table before inserting.
     *
     *      If false, the ids of the inserted rows are looked up by the parent id column,
     *      starting from the first id of the parent branch.
     *
     * @param idColumnName
     *      CRITICAL: If "itemsMayAlreadyHaveSiblings" is true, this must be assigned
     *
     *      The name of the table's 'id' column - used to look up the ids of the inserted items
     *
     * @param insertColumnNames
     *      An array of column names used to insert values into the table
     *
     * @param getInsertValuesFunction
     *      A function that receives the following arguments:
     *      1. &lt;item of the parent branch from the previous level, like a Customer&gt;
     *      2. index
     *      3. &lt;item of the current branch, like an Order&gt;
     *
     *      and returns the values to insert for the item
     *
     * @param applyIdFunction    Optional
     *      A function that receives the following arguments:
     *      1. item
     *      2. id
     *
     * @return The newly created branch
     */
    fun addBranch(tableName: String,
                  parentIdColumnName: String? = null,
                  getItemsFunction: (Any?) -> Any,
                  itemsMayAlreadyHaveSiblings: Boolean = false,
                  idColumnName: String? = null,
                  insertColumnNames: Array<String>,
                  getInsertValuesFunction: (Any?, Int, Any) -> String,
                  applyIdFunction: ((Any, Long) -> Unit)? = null) : ITreeInsert

    // Version of the main addBranch() for a single item that may already have siblings
    fun addBranch(tableName: String,
                  item: Any,
                  idColumnName: String,
                  insertColumnNames: Array<String>,
                  getInsertValuesFunction: (Any?, Int, Any) -> String,
                  applyIdFunction: ((Any, Long) -> Unit)) : ITreeInsert = addBranch(tableName, parentIdColumnName=null, getItemsFunction={ listOf(item) }, itemsMayAlreadyHaveSiblings=true, idColumnName=idColumnName, insertColumnNames=insertColumnNames, getInsertValuesFunction=getInsertValuesFunction, applyIdFunction=applyIdFunction)

    // Version of the main addBranch() taking the items directly
    fun addBranch(tableName: String,
                  parentIdColumnName: String?,
                  items: Any,
                  itemsMayAlreadyHaveSiblings: Boolean,
                  idColumnName: String,
                  insertColumnNames: Array<String>,
                  getInsertValuesFunction: (Any?, Int, Any) -> String,
                  applyIdFunction: ((Any, Long) -> Unit)? = null) : ITreeInsert = addBranch(tableName, parentIdColumnName=parentIdColumnName, getItemsFunction={ items }, itemsMayAlreadyHaveSiblings=itemsMayAlreadyHaveSiblings, idColumnName=idColumnName, insertColumnNames=insertColumnNames, getInsertValuesFunction=getInsertValuesFunction, applyIdFunction=applyIdFunction)

    ////////////////////////////////////////////////////////////////////////////////

    fun execInsertIfRoot()

}
