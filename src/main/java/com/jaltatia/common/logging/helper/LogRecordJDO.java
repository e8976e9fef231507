/*
 * Holds the fields of one log record: severity, host, process, product type, message, time zone
 * and database type. Several setters swap null or empty input for fixed defaults. The hostname
 * falls back to the local host name, which is looked up once and then kept in the static inetHost
 * that all instances share.
 */
package com.jaltatia.common.logging.helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;

public class LogRecordJDO {
	public static enum Database {
		NONE, ORACLE, POSTGRES
	};

	/**
	 * Set by the first successful local-host lookup in setHostname; later records reuse this same
	 * StringBuilder instead of resolving the host again.
	 */
	public static StringBuilder inetHost = null;

	private Database databaseType = Database.NONE;
	private int severity = 7; // default to DEBUG
	private StringBuilder hostname = new StringBuilder("noHostname");
	private StringBuilder processName = new StringBuilder("NoProcessName");
	private StringBuilder processId = new StringBuilder("");
	private StringBuilder logProductType = new StringBuilder("noProdType");
	private Object logMessage = "";
	private TimeZone timeZone = null;

	/**
	 * Calling setHostname(null) gives a new record the local host name rather than the field's
	 * "noHostname" default.
	 */
	public LogRecordJDO() {
		setHostname(null);
	}

	public LogRecordJDO(String hostname, String processName, String processId,
			String logProductType, TimeZone timeZone, Object logMessage) {
		setHostname(hostname);
		setProcessName(processName);
		setProcessId(processId);
		setLogProductType(logProductType);
		setTimeZone(timeZone);
		setLogMessage(logMessage);
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public Database getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(Database databaseType) {
		// A null type falls back to NONE, so getDatabaseType never returns null.
		if (databaseType == null) {
			databaseType = Database.NONE;
		}
		this.databaseType = databaseType;
	}

	public String getHostname() {
		return hostname.toString();
	}

	/**
	 * A non-empty argument wins, then the cached inetHost, then a fresh lookup. On
	 * UnknownHostException the name becomes "NoHostname" and is not cached, so the next call with
	 * no name tries the lookup again.
	 */
	public void setHostname(String hostname) {
		if ((hostname != null) && (hostname.length() > 0)) {
			this.hostname = new StringBuilder(hostname);
		} else if (inetHost != null) {
			this.hostname = inetHost;
		} else {
			try {
				this.hostname = new StringBuilder(InetAddress.getLocalHost().getHostName());
				inetHost = this.hostname;
			} catch (UnknownHostException uhe) {
				this.hostname = new StringBuilder("NoHostname");
			}
		}
	}

	public String getProcessId() {
		if (this.processId != null) {
			return processId.toString();
		} else {
			return null;
		}
	}

	public void setProcessId(String processId) {
		// Null or empty input sets the field to null, so getProcessId then returns null rather
		// than an empty string.
		if ((processId != null) && (processId.length() > 0)) {
			this.processId = new StringBuilder(processId);
		} else {
			this.processId = null;
		}
	}

	public String getLogProductType() {
		return logProductType.toString();
	}

	public void setLogProductType(String logProductType) {
		if ((logProductType != null) && (logProductType.length() > 0)) {
			this.logProductType = new StringBuilder(logProductType);
		} else {
			this.logProductType = new StringBuilder("noProdType");
		}
	}

	public Object getLogMessage() {
		return logMessage;
	}

	public void setLogMessage(Object logMessage) {
		this.logMessage = logMessage;
	}

	public String getProcessName() {
		return processName.toString();
	}

	public void setProcessName(String processName) {

		// Only null is replaced; an empty name is kept as it is.
		if (processName == null) {
			processName = "NoProcessName";
		}
		this.processName = new StringBuilder(processName);
	}

	public TimeZone getTimeZone() {
		return this.timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public String toString() {
		if (null != logMessage) {
			return logMessage.toString();
		}
		return "";
	}

	@Override
	public LogRecordJDO clone() {
		// The no-argument constructor also runs the hostname fallback before every field is
		// overwritten. The copy shares its StringBuilders and message object with the original.
		LogRecordJDO clone = new LogRecordJDO();
		clone.databaseType = this.databaseType;
		clone.severity = this.severity;
		clone.hostname = this.hostname;
		clone.processName = this.processName;
		clone.processId = this.processId;
		clone.logProductType = this.logProductType;
		clone.logMessage = this.logMessage;
		clone.timeZone = this.timeZone;
		return clone;
	}

}
