/*
 * Declares a data source of breakin records, passing false to its base class.
 */
package unnamed

class BreakinRepository : DataSourceBase<BreakinRecord>(false)
