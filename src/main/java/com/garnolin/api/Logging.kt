package com.garnolin.api

import java.text.SimpleDateFormat
import java.util.Date
import java.util.logging.ConsoleHandler
import java.util.logging.Filter
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

object Logging {

    /**
     * These are the various logger categories.
     */
    @JvmField var ROOT: String = Logging::class.java.getPackage().name
    @JvmField var NET: String = ROOT + ".net"
    @JvmField var OAUTH: String = NET + ".oauth"
    @JvmField var TIMING: String = ROOT + ".timing"
    @JvmField var VALIDATION: String = ROOT + ".validation"
    private val sLoggerShortNames = mutableMapOf<String, String>()
    fun loggerShortName(loggerName: String?): String {
        // A null name gives an empty string rather than throwing.
        if (loggerName == null) return ""
        var ret = sLoggerShortNames[loggerName]
        if (ret == null) {
            // Only names under ROOT plus a dot are shortened, so ROOT + ".net.oauth" becomes
            // "net.oauth". ROOT itself and foreign names come back unchanged.
            if (loggerName.startsWith(ROOT + ".")) {
                ret = loggerName.substring(ROOT.length + 1)
            } else {
                ret = loggerName
            }
            // Every distinct name asked for stays cached for the life of the process.
            sLoggerShortNames[loggerName] = ret
        }
        return ret
    }

    /**
     * These are the various logging levels that we use.
     */
    @JvmField var ALL: java.util.logging.Level = java.util.logging.Level.ALL
    @JvmField var OFF: java.util.logging.Level = java.util.logging.Level.OFF
    /**
     * Each custom level reuses the int value of a standard level, so thresholds mix freely. DEBUG
     * and FINE are both 500, and ERROR and SEVERE are both 1000.
     */
    @JvmField var TRACE: java.util.logging.Level = CustomLevel("Trace", "T", java.util.logging.Level.FINEST.intValue())
    @JvmField var VERBOSE: java.util.logging.Level = CustomLevel("Verbose", "V", java.util.logging.Level.FINER.intValue())
    @JvmField var DEBUG: java.util.logging.Level = CustomLevel("Debug", "D", java.util.logging.Level.FINE.intValue())
    @JvmField var CONFIG: java.util.logging.Level = CustomLevel("Config", "C", java.util.logging.Level.CONFIG.intValue())
    @JvmField var INFO: java.util.logging.Level = CustomLevel("Info", "I", java.util.logging.Level.INFO.intValue())
    @JvmField var WARN: java.util.logging.Level = CustomLevel("Warn", "W", java.util.logging.Level.WARNING.intValue())
    @JvmField var ERROR: java.util.logging.Level = CustomLevel("Error", "E", java.util.logging.Level.SEVERE.intValue())

    /**
     * The Level constructor is protected, so a subclass is needed to add the short name.
     */
    class CustomLevel(name: String?, private val mShortName: String, level: Int) : java.util.logging.Level(name, level) {
        fun shortName(): String {
            return mShortName
        }
    }

    /**
     * A special format class that formats log events in a vaguely Android-like format.
     */
    class SimpleFormatter : Formatter {
        private var sdf: SimpleDateFormat
        private var includeDate = true
        private var includeLevel = true

        constructor() : super() {
            sdf = SimpleDateFormat(DEFAULT_DATE_FORMAT)
        }

        constructor(formatString: String?) : super() {
            var formatString = formatString
            if (formatString == null) {
                formatString = DEFAULT_DATE_FORMAT
            }
            sdf = SimpleDateFormat(formatString)
        }


        override fun format(record: LogRecord): String {
            val level = record.level
            val sourceClassName = record.sourceClassName
            val sourceMethodName = record.sourceMethodName
            val sb = StringBuilder()
            if (includeDate) {
                sb.append(sdf.format(Date(record.millis))).append(" ")
            }
            if (includeLevel) {
                // Custom levels print one letter, for example "W" for WARN, while standard levels
                // print their full name, such as "WARNING".
                val levelName: String = if (level is CustomLevel) level.shortName() else level.name
                sb.append(levelName)
            }
            // Records whose source class is this wrapper get no source part; other records show
            // class and method.
            if (sourceClassName != className) {
                // The slash only separates level from source, so it is skipped when the level is
                // not printed.
                if (includeLevel) sb.append("/")
                sb.append(sourceClassName)
                if (sourceMethodName != null && sourceMethodName.length != 0) {
                    sb.append(".").append(sourceMethodName)
                }
            }
            // Produces lines shaped like "yyyy-MM-dd HH:mm:ss.SSS W/com.example.Foo.bar: text".
            return sb.append(": ").append(formatMessage(record)).append("\n").toString()
        }

        fun setIncludeDate(includeDate: Boolean) {
            this.includeDate = includeDate
        }

        fun setIncludeLevel(includeLevel: Boolean) {
            this.includeLevel = includeLevel
        }

        companion object {
            private const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"
        }
    }

    class ValidationMessageFormatter : Formatter() {
        override fun format(record: LogRecord): String {
            return "${formatMessage(record)}\n"
        }
    }

    class ValidationMessageHandler : Handler() {
        private var mLog: MutableList<MessageRecord>? = ArrayList()

        init {
            // The handler keeps only WARN and above, whatever level the logger lets through.
            super.setLevel(WARN)
            super.setFormatter(ValidationMessageFormatter())
        }

        /**
         * Drops the collected messages; the handler keeps nothing after this.
         */
        override fun close() {
            // After this, publish ignores records, clearBefore does nothing and getMessages
            // returns null.
            mLog = null
        }

        override fun flush() {
            // Requires the handler not to have been closed, because close sets the list to null.
            mLog!!.clear()
        }

        override fun publish(record: LogRecord) {
            if (mLog != null && isLoggable(record)) {
                val millis = record.millis
                val msg = formatter.format(record)
                mLog!!.add(MessageRecord(millis, msg))
            }
        }

        fun clearBefore(millis: Long) {
            if (mLog != null && mLog!!.isNotEmpty()) {
                // The argument is an age, not a timestamp. With now = 10000 and millis = 3000,
                // records stamped before 7000 are removed.
                val before = System.currentTimeMillis() - millis
                // Walks from the end so removeAt never shifts an index that has not been visited
                // yet.
                for (ii in mLog!!.size - 1 downTo 0) {
                    if (mLog!![ii].mMillis < before) {
                        mLog!!.removeAt(ii)
                    }
                }
            }
        }

        fun getMessages(): String? {
            if (mLog == null) return null
            else {
                val sb = StringBuilder()
                for (msgRec in mLog!!) {
                    // Entries are joined with no separator, so any line breaks must come from the
                    // formatted text.
                    sb.append(msgRec.mMsg)
                }
                // Reading drains the buffer, so each call returns only what was published since
                // the previous read or flush.
                flush()
                return sb.toString()
            }
        }

        private inner class MessageRecord : Comparable<MessageRecord> {
            constructor(millis: Long, msg: String) {
                mMillis = millis
                mMsg = msg
            }

            val mMillis: Long
            val mMsg: String

            /**
             * Orders by timestamp, then by message text.
             */
            override fun compareTo(other: MessageRecord): Int {
                if (mMillis < other.mMillis)
                    return -1
                if (mMillis > other.mMillis)
                    return 1
                return mMsg?.compareTo(other.mMsg) ?: other.mMsg?.compareTo(mMsg) ?: 0
            }
        }
    }

    private val className = Logging::class.java.getName()
    private val NULL_LOGGER = Logger.getLogger(ROOT + ".DEVNULL")

    private var sLastInitialLoggingLevel = java.util.logging.Level.ALL
    private val sLoggerMap = mutableMapOf<String, Logger>()
    private var API_LOGGER: Logger? = null
    private var ALL_LOGGERS: Array<Logger>? = null
    private var sDontOverrideFormatter = false
    private var sLogDateFormatString: String? = null
    private var mValidationHandler: Handler? = null



    private const val DEFAULT_ENABLE_API_LOGGING = false

    init {
        // Detached from parent handlers and set to OFF, this logger never emits anything.
        NULL_LOGGER.useParentHandlers = false
        NULL_LOGGER.level = java.util.logging.Level.OFF
    }


    /**
     * Gets a API logger
     *
     * @param loggerName The logger name
     * @return A logger object associated with the name.
     */
    @JvmStatic
    fun getLogger(loggerName: String): Logger {
        // While disabled every call gets a logger with no handlers and level OFF, so logMessage
        // calls are dropped silently. While enabled, an unknown name throws.
        if (isDisabled()) return NULL_LOGGER
        else return sLoggerMap[loggerName] ?: throw IllegalArgumentException("Invalid logger name: " + loggerName)
    }

    /**
     * Sets the logging level for ALL loggers
     *
     * @param newLevel The logging level
     */
    @JvmStatic
    fun setLevel(newLevel: java.util.logging.Level) {
        failOnDisabled("Must enable logging before setting logging level.")
        // This also wipes any per-logger level, including the WARN that
        // enableDataValidationLogging puts on VALIDATION, so afterwards VALIDATION follows the
        // root level.
        for (logger in ALL_LOGGERS!!) {
            // Set the level only for the ROOT logger - all others should be set to NULL
            // which ties them to the parent
            if (logger == API_LOGGER) {
                logger.level = newLevel
            }
            else {
                logger.level = null
            }
        }
    }

    /**
     * Sets the logging filter on a logger
     *
     * @param loggerName The logger name
     * @param newFilter The filter
     */
    @JvmStatic
    fun setFilterForLogger(loggerName: String, newFilter: java.util.logging.Filter) {
        failOnDisabled("Must enable logging before setting logging filters.")
        getLogger(loggerName).filter = newFilter
    }

    /**
     * Sets the logging level on a logger
     *
     * @param loggerName The logger name
     * @param newLevel   The logging level
     */
    @JvmStatic
    fun setLevelForLogger(loggerName: String, newLevel: java.util.logging.Level) {
        failOnDisabled("Must enable logging before setting logging levels.")
        getLogger(loggerName).level = newLevel
    }

    /**
     * Adds a handler to a logger
     *
     * @param loggerName The logger name
     * @param handler    The handler object
     * @param formatter  The formatter to put on the handler, or null to pick one
     */
    @JvmOverloads
    fun addHandlerToLogger(loggerName: String, handler: Handler, formatter: Formatter? = null) {
        failOnDisabled("Must enable logging before adding handlers.")
        val logger = getLogger(loggerName)
        if (formatter != null) {
            handler.formatter = formatter
        }
        else if (handler.formatter == null
                || ((handler.formatter !is Logging.ValidationMessageFormatter)
                && !sDontOverrideFormatter)) {
            // The date format is read at add time, so changing it later only affects handlers
            // added afterwards.
            if (sLogDateFormatString == null)
                handler.formatter = Logging.SimpleFormatter()
            else
                handler.formatter = Logging.SimpleFormatter(sLogDateFormatString)
        }
        logger.addHandler(handler)
    }

    /**
     * Remove a handler from a logger
     *
     * @param loggerName The logger name
     * @param handler    The handler object to remove, must match an existing handler exactly
     */
    @JvmStatic
    fun removeHandlerFromLogger(loggerName: String, handler: Handler) {
        failOnDisabled("Must enable logging before adding or removing handlers.")
        getLogger(loggerName).removeHandler(handler)
    }

    /**
     * Sets the date format string to use for logging.
     *
     * @param formatString A date format string that can be passed to SimpleFormatter constructor
     */
    @JvmStatic
    fun setLogDateFormatString(formatString: String?) {
        sLogDateFormatString = formatString
    }

    /**
     * Tells Log class whether to override any formatters
     *
     * @param canOverrideFormatting True if handler formatters may be replaced when handlers are added
     */
    @JvmStatic
    fun setLoggerCanOverrideFormatting(canOverrideFormatting: Boolean) {
        sDontOverrideFormatter = !canOverrideFormatting
    }

    /**
     * Enables data validation logging.
     */
    @JvmStatic
    @Synchronized
    fun enableDataValidationLogging() {
        // Enabling at OFF keeps every category silent except VALIDATION, which gets its own WARN
        // level below.
        if (isDisabled()) enableLogging(java.util.logging.Level.OFF)
        if (mValidationHandler == null) {
            mValidationHandler = ValidationMessageHandler()
            Logging.addHandlerToLogger(Logging.VALIDATION, mValidationHandler!!)
            Logging.setLevelForLogger(Logging.VALIDATION, Logging.WARN)
        } else
            mValidationHandler!!.flush()
    }

    /**
     * Disables data validation logging.
     */
    @JvmStatic
    @Synchronized
    fun disableDataValidationLogging() {
        // Removal has to happen while still enabled, because removeHandlerFromLogger throws once
        // the logger map is empty.
        if (!isDisabled() && mValidationHandler != null) {
            Logging.removeHandlerFromLogger(Logging.VALIDATION, mValidationHandler!!)
            mValidationHandler = null
        }
    }

    /**
     * Gets the messages associated with validation data errors.
     *
     * @return The messages, or null if there was no handler attached
     */
    @JvmStatic
    fun getValidationErrors(): String? {
        // The cast holds because only a ValidationMessageHandler is ever assigned to this field.
        if (mValidationHandler == null) return null
        return (mValidationHandler as ValidationMessageHandler).getMessages()
    }

    /**
     * Clears the validation errors.
     */
    @JvmStatic
    fun clearValidationErrors() {
        if (mValidationHandler != null)
            (mValidationHandler as ValidationMessageHandler).flush()
    }

    /**
     * Enables logging and initializes the loggers to all use a console handler with ALL level.
     */
    @JvmStatic
    @Synchronized
    fun enableVerboseLoggingToConsole() {
        // The console handler passes everything, so the loggers' levels alone decide what appears.
        val consoleHandler = ConsoleHandler()
        consoleHandler.level = java.util.logging.Level.ALL
        enableLogging(java.util.logging.Level.ALL, consoleHandler)
    }

    /**
     * Enables data logging with a custom logging handler with the last default enabling logging level.
     */
    @JvmStatic
    @Synchronized
    fun enableLogging(loggingHandler: Handler) {
        // Before any level has been given, this is ALL.
        enableLogging(sLastInitialLoggingLevel, loggingHandler)
    }

    /**
     * Enables data logging with a custom logging handler with specified level.
     */
    @JvmStatic
    @Synchronized
    fun enableLogging(initialEnabledLevel: java.util.logging.Level, loggingHandler: Handler) {
        enableLogging(initialEnabledLevel)
        // The handler gets the same level as the root logger, so neither filters out what the
        // other passes. The root level is set here too, as logging may already be on at another.
        Logging.setLevelForLogger(Logging.ROOT, initialEnabledLevel)
        loggingHandler.level = initialEnabledLevel
        Logging.addHandlerToLogger(Logging.ROOT, loggingHandler)
    }

    /**
     * Enables data logging with the last initial logging level.
     */
    @JvmStatic
    @Synchronized
    fun enableLogging() {
        enableLogging(sLastInitialLoggingLevel)
    }

    /**
     * Enables data logging with a specified logging level.
     */
    @JvmStatic
    @Synchronized
    fun enableLogging(initialLevel: java.util.logging.Level) {
        sLastInitialLoggingLevel = initialLevel
        // The level is remembered even when logging is already on, but existing logger levels are
        // left alone. It only affects later calls that use the remembered level.
        if (!isDisabled()) return
        // The root logger does not forward to the JVM's global handlers, so output goes only to
        // handlers added here. Children forward to it, so one handler on ROOT sees every category.
        API_LOGGER = createLogger(ROOT, false, sLastInitialLoggingLevel)
        val validationLogger = createChildLogger(VALIDATION)
        val timingLogger = createChildLogger(TIMING)
        val netLogger = createChildLogger(NET)
        val oauthLogger = createChildLogger(OAUTH)
        // This is a list of all loggers that we created, for level tuning
        ALL_LOGGERS = arrayOf(API_LOGGER!!, validationLogger, timingLogger, netLogger, oauthLogger)
    }


    /**
     * Turns off all logging.
     */
    @JvmStatic
    @Synchronized
    fun disableLogging() {
        if (isDisabled()) return
        // This must run before the map is cleared, since it does nothing once logging counts as
        // disabled.
        disableDataValidationLogging()
        sLoggerMap.clear()
        // Delete all of the logger objects
        ALL_LOGGERS = null
    }


    /**
     * Determines whether or not logging is disabled.
     *
     * @return True if logging is disabled
     */
    private fun isDisabled(): Boolean {
        // Logging counts as enabled exactly when this map holds loggers; enableLogging fills it
        // and disableLogging clears it.
        return sLoggerMap.isEmpty()
    }

    /**
     * Throws an exception on disabled
     *
     * @param message The exception message
     */
    private fun failOnDisabled(message: String) {
        if (isDisabled()) throw IllegalStateException(message)
    }

    /**
     * Creates a child logger and adds it to the logger map.
     *
     * @param loggerName The full name of the logger
     * @return The specific logger object
     */
    private fun createChildLogger(loggerName: String): Logger {
        return createLogger(loggerName, true, null)
    }

    /**
     * Creates a new logger
     *
     * @param loggerName         The name of the logger
     * @param useParentHandlers  True if we should use parent handlers
     * @param level              The logging level
     * @return The logger object that was created
     */
    private fun createLogger(loggerName: String, useParentHandlers: Boolean, level: java.util.logging.Level?): Logger {
        val logger = Logger.getLogger(loggerName)
        // A null level makes the logger inherit from its parent, which is how the child categories
        // track ROOT.
        logger.useParentHandlers = useParentHandlers
        logger.level = level
        sLoggerMap[loggerName] = logger
        return logger
    }


    /**
     * Check if a message of the given level would actually be logged by this logger.
     */
    @JvmStatic
    fun isLoggable(loggerName: String, level: java.util.logging.Level): Boolean {
        return isLoggable(getLogger(loggerName), level)
    }

    @JvmStatic
    fun isLoggable(logger: Logger, level: java.util.logging.Level): Boolean {
        return logger.isLoggable(level)
    }

    /**
     * Logs a message.
     */
    @JvmStatic
    fun logMessage(loggerName: String, level: java.util.logging.Level, msg: String?, thrown: Throwable?) {
        logMessage(getLogger(loggerName), level, msg, thrown)
    }

    @JvmStatic
    fun logMessage(logger: Logger, level: java.util.logging.Level, msg: String?, thrown: Throwable?) {
        logger.log(level, msg, thrown)
    }

    /**
     * Logs a message.
     */
    @JvmStatic
    fun logMessage(loggerName: String, level: java.util.logging.Level, msg: String?, vararg params: String?) {
        logMessage(getLogger(loggerName), level, msg, *params)
    }

    @JvmStatic
    fun logMessage(logger: Logger, level: java.util.logging.Level, msg: String?, vararg params: String?) {
        logger.log(level, msg, params)
    }

    /**
     * Logs a message with an explicit source class and method.
     */
    @JvmStatic
    fun logMessage(loggerName: String, sourceClass: String?, sourceMethod: String?, level: java.util.logging.Level?, msg: String?, thrown: Throwable?) {
        logMessage(getLogger(loggerName), sourceClass, sourceMethod, level, msg, thrown)
    }

    @JvmStatic
    fun logMessage(logger: Logger, sourceClass: String?, sourceMethod: String?, level: java.util.logging.Level?, msg: String?, thrown: Throwable?) {
        // The given class and method appear in SimpleFormatter output instead of the inferred
        // caller.
        logger.logp(level, sourceClass, sourceMethod, msg, thrown)
    }

    /**
     * Logs a message with an explicit source class and method.
     */
    @JvmStatic
    fun logMessage(loggerName: String, sourceClass: String?, sourceMethod: String?, level: java.util.logging.Level?, msg: String?, vararg params: String?) {
        logMessage(getLogger(loggerName), sourceClass, sourceMethod, level, msg, *params)
    }

    @JvmStatic
    fun logMessage(logger: Logger, sourceClass: String?, sourceMethod: String?, level: java.util.logging.Level?, msg: String?, vararg params: String?) {
        logger.logp(level, sourceClass, sourceMethod, msg, params)
    }

}
