/*
 * Wraps one JDBC connection opened through DriverManager and keeps prepared statements in a table
 * keyed by name, so a caller can prepare a statement once, save it and fetch it again later. close
 * ends both, closing each saved statement before the connection.
 */
package com.ibm.voicetools.analysis.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The JDBC connection of a DAO, with the prepared statements it keeps by name for reuse.
 */
public class MrcpConnection
{
	private Connection connection;
	/**
	 * Hashtable throws NullPointerException on a null name or statement, and a second save under a
	 * name replaces the first.
	 */
	private Hashtable preparedStatements = new Hashtable();

	public MrcpConnection(String url, String user, String password) throws SQLException
	{
		connection = DriverManager.getConnection(url, user, password);
	}

	public Statement createStatement() throws SQLException
	{
		return connection.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}

	/** The statement saved under this name, or null. */
	public PreparedStatement getPreparedStatement(String name)
	{
		return (PreparedStatement) preparedStatements.get(name);
	}

	public void savePreparedStatement(String name, PreparedStatement statement)
	{
		preparedStatements.put(name, statement);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		connection.setAutoCommit(autoCommit);
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		connection.setTransactionIsolation(level);
	}

	public void commit() throws SQLException
	{
		connection.commit();
	}

	/** Closes the saved statements and the connection. */
	public void close() throws SQLException
	{
		for (Iterator i = preparedStatements.values().iterator(); i.hasNext();)
		{
			// A statement that fails to close is skipped, so the others and the connection still
			// get closed.
			try
			{
				((PreparedStatement) i.next()).close();
			}
			catch (SQLException e)
			{
			}
		}
		// The table is emptied before the connection closes, so a later getPreparedStatement
		// returns null rather than a closed statement.
		preparedStatements.clear();
		if (!connection.isClosed())
			connection.close();
	}
}
