/*
 * Stores sessions, grammars, per-turn parameters, recognitions, their completions, results and
 * package names in an embedded Derby database, and reads them back as model objects. The
 * constructor builds the database URL, loads the driver, opens one connection with auto-commit
 * off, and creates any missing tables and indexes. Every later method works through that single
 * shared connection and reuses prepared statements saved on it by name. Writes stay in the open
 * transaction until commit() or one of the few self-committing methods runs, and shutdown() stops
 * the database. A Hashtable caches per-detail recognition counts, two Vectors hold change
 * listeners, and most SQL errors are printed rather than thrown.
 */
package com.ibm.voicetools.analysis.database.cloudscape;

import com.ibm.voicetools.analysis.database.MrcpConnection;
import com.ibm.voicetools.analysis.database.MrcpDAO;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.Parameters;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionCompleteChangedListener;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.session.MrcpSessionChangedListener;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class Cloudscape_MrcpDAO implements MrcpDAO {
    /**
     * Identifier given by setDaoId. It is null until that call, and it is passed into every
     * MrcpSession built by the session readers.
     */
    private String daoId = null;
    private String dataPath = null;
    /**
     * JDBC URL of the database, fixed by the constructor. connect appends ";create=true" to it and
     * the shutdown methods append ";shutdown=true".
     */
    private String databaseURL = null;
    /**
     * The one connection every query and update uses. connect replaces it and the shutdown methods
     * set it to null, so no method may run after a shutdown without a new connect.
     */
    private MrcpConnection m_MrcpConnection = null;

    // changed listeners
    private Vector recoCompleteChangedListeners = new Vector();
    /**
     * Session listeners, kept in the order they were added. updateSession and both
     * saveTranscription overloads call each one in turn on the caller's thread.
     */
    private Vector sessionChangedListeners = new Vector();    
    
    // cached recognition counts per grammar detail
    private Hashtable recoCounts = new Hashtable();
    
    /**
     * The dataPath must not be null, since endsWith is called on it. If the Derby embedded driver
     * class is missing, ClassNotFoundException propagates and no connection is opened.
     */
    public Cloudscape_MrcpDAO( String dataPath ) throws ClassNotFoundException {
        
        // Adds a separator only when one is missing, so the database always sits in a folder named
        // mrcp under dataPath. With '/' as separator, both "/data/" and "/data" give
        // "jdbc:derby:/data/mrcp".
        if ( dataPath.endsWith( File.separator ) ) {
            databaseURL = "jdbc:derby:" + dataPath + "mrcp";
        } else {
            databaseURL = "jdbc:derby:" + dataPath + File.separator + "mrcp";    
        }
        // Loading the embedded driver class registers it with DriverManager, so the derby URL used
        // by connect and by the shutdown calls can be resolved.
        Class.forName( "org.apache.derby.jdbc.EmbeddedDriver" );
        // connect must run before createTables, because every DDL statement goes through the
        // connection that connect stores in the field.
        connect();   
        createTables();
    }
    
    /** getDaoId
     * Return the Dao Id for this Dao
     */
    public String getDaoId() {
        return daoId;
    }
    
    /** setDaoId
     * Remember the DaoId of this Dao
     * @param daoId
     */
    public void setDaoId( String daoId ) {
        this.daoId = daoId;
    }    
    
    /**
     * Hands back the shared field rather than opening a connection, so callers must not close what
     * they receive.
     */
    private MrcpConnection getConnection(){
        return m_MrcpConnection;
    }
    private void returnConnection( MrcpConnection c ){
    }
    /**
     * Console trace helper; every line it prints starts with "SQL >> ".
     */
    private void CPrint(String string)
    {
        System.out.println("SQL >> " + string);
    }

    private void connect() {
        CPrint("connect");
        try
        {
            // Closes any earlier connection before replacing it, so calling connect twice does not
            // leave the first one open.
            if(m_MrcpConnection != null) 
            {
                m_MrcpConnection.close();
            }
            // ";create=true" makes Derby create the database on first use and simply open it
            // afterwards. The user name and password are both empty.
            m_MrcpConnection = new MrcpConnection(databaseURL + ";create=true", "", "");

            // Reads may see rows not yet committed. Auto-commit is off, so inserts and updates
            // accumulate in one transaction until commit() or a method that commits itself.
            m_MrcpConnection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
            m_MrcpConnection.setAutoCommit(false);

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Makes all pending writes on the shared connection durable. Any SQLException is caught with
     * no output, so the method returns normally whether or not the commit worked.
     */
    public void commit()
    {
CPrint("commit");        
        try
        {
            m_MrcpConnection.commit();
        } catch (SQLException e)
        {
        }        
    }
    /**
     * Runs the same steps as shutdown(): it stops the database through a shutdown URL, closes the
     * field's connection and sets it to null.
     */
    public void shutdownCompact()
    {
CPrint("shutdownCompact");
        try
        {
            // Derby shuts a single database down when a connection is requested with
            // ";shutdown=true" and signals completion by throwing an SQLException, which the catch
            // below absorbs.
            DriverManager.getConnection(databaseURL+";shutdown=true");
            m_MrcpConnection.close();
        }
        catch( Exception e)
        {
        }
        // Cleared whatever the outcome, so any later use of the field needs a new connect first.
        m_MrcpConnection = null;
    }
    
    /**
     * Shuts the database down and releases the shared connection. Pending writes that commit()
     * never committed are not saved by any step here.
     */
    public void shutdown(){
CPrint("shutdown");        
        try
        {
            DriverManager.getConnection(databaseURL+";shutdown=true");
            m_MrcpConnection.close();
        }
        catch( Exception e)
        {
        }
        m_MrcpConnection = null;
    }
    
    public void destroy() {        
    }    
    
    /**
     * Tables are created parent before child, because each FOREIGN KEY clause needs its referenced
     * table to exist. session comes before recognition, grammar before grammars_per_recognition,
     * and recognition before its three dependants. "REFERENCES session" without a column list
     * points at that table's primary key, id.
     */
    private void createTables() {
CPrint("createTables");        
        //  session table
        createTable( "session", "( id CHAR(64) NOT NULL PRIMARY KEY, start_time TIMESTAMP, end_time TIMESTAMP, gender INTEGER, completed INTEGER, last_utterance VARCHAR(1024) )" );
        // Indexes session start times, the column used by ORDER BY start_time in getSessions and
        // by MIN/MAX in the earliest and latest start time queries.
        createIndex( "CREATE INDEX session_ind_1 ON session ( start_time )" );
        
        // grammar table
        createTable( "grammar", "( session CHAR(64) NOT NULL, id CHAR(128) NOT NULL, language CHAR(8), detail VARCHAR(2048), PRIMARY KEY( session, id) )" );
        // Leads with detail, the column that getSessionIdsForGrammar filters on and that the
        // DISTINCT detail queries read.
        createIndex( "CREATE INDEX grammar_ind_1 ON grammar ( detail, session, id )" );
        
        // parameters table
        createTable( "parameters", "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, sensitivityLevel CHAR(4), speedVsAccuracy CHAR(4), speechCompleteTimeout CHAR(6), speechIncompleteTimeout CHAR(6), recognitionTimeout CHAR(6), dtmfTermTimeout CHAR(6), nBestListLength CHAR(4), confidenceThreshold CHAR(4), noInputTimeout CHAR(6), dtmfInterdigitTimeout CHAR(6), dtmfTermChar CHAR(2), loggingTag VARCHAR(512), PRIMARY KEY( session, turn ) )" );
        
        // recognition table
        createTable( "recognition", "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, language CHAR(8), transcription VARCHAR(1024), start_time TIMESTAMP NOT NULL, content_id CHAR( 128 ), PRIMARY KEY( session, turn ), " + 
                                                    "CONSTRAINT RECO_FK_1 FOREIGN KEY ( session ) REFERENCES session )" );
        // Indexes recognition rows by turn and session; the primary key already covers the reverse
        // order, session then turn.
        createIndex( "CREATE INDEX reco_ind_1 ON recognition ( turn, session )" );
        
        // grammars per request table
        createTable( "grammars_per_recognition", "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, grammar CHAR(128) NOT NULL, PRIMARY KEY( session, turn, grammar ), " +
                                                         "CONSTRAINT GPR_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition, CONSTRAINT GPR_FK_2 FOREIGN KEY ( session, grammar ) REFERENCES grammar( session, id ) )" ); 
        
        // request complete results table
        createTable( "recognition_complete", "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, time TIMESTAMP, duration DOUBLE, completion_code CHAR(64) NOT NULL, mode CHAR(12), " + 
                                                      "filename VARCHAR(512), codec CHAR(16), PRIMARY KEY( session, turn ), CONSTRAINT RC_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition )" );      

        // request result table
        createTable( "recognition_result", "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, confidence INTEGER NOT NULL, recognized_phrase VARCHAR(1024), interpretation VARCHAR(1024), grammar CHAR(128), mode CHAR(12), " + 
                                                    "CONSTRAINT RR_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition, CONSTRAINT RR_FK_2 FOREIGN KEY ( session, grammar ) REFERENCES grammar( session, id ) )" );

        // packages per request table
        createTable( "packages_per_recognition", "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, package_name VARCHAR(1028) NOT NULL, PRIMARY KEY( session, turn, package_name ), " +
                "CONSTRAINT PPR_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition )" ); 
    }
    
    /**
     * Runs one CREATE TABLE and commits it straight away. It is called on every construction, so
     * it has to tolerate tables that already exist.
     */
    private void createTable( String name, String format ) {    
        CPrint("createTable " + name);
        CPrint(format);
        MrcpConnection c = getConnection();
        String sql = "create table " + name + " " + format;
        try {
            Statement s = c.createStatement();
            s.executeUpdate( sql );
            s.close();
            // DDL is committed at once, so a table exists for later statements even if the caller
            // never calls commit().
            c.commit();
        } catch ( SQLException e ) {
            // An error whose message contains " already exists in Schema " is ignored, so
            // reopening an existing database is quiet. Any other failure prints the statement and
            // the stack trace.
            if ( e.getMessage().indexOf( " already exists in Schema " ) < 0 ) {
                System.out.println( "Caught exception in statement: " + sql );
                e.printStackTrace();
            }
        }
        returnConnection( c );
    }
    
    /**
     * Runs a complete CREATE INDEX statement and commits it. Errors whose message contains "Index
     * already exists" are ignored so a reopened database does not print them.
     */
    private void createIndex( String index ) {
CPrint("createIndex " + index);
        MrcpConnection c = getConnection();
        try {
            Statement s = c.createStatement();
            s.executeUpdate( index );
            s.close();
            c.commit();
        } catch ( SQLException e ) {
            if ( e.getMessage().indexOf( "Index already exists" ) < 0 ) {
                e.printStackTrace();
            }
        } 
        returnConnection( c );
    }
    
    /**
     * Drops one table by name and commits. A failure prints a trace and is not rethrown, so a
     * sequence of calls carries on.
     */
    private void dropTable( String name ) {
        CPrint("dropTable " + name);
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement(); 
            s.executeUpdate( "DROP TABLE " + name ); 
            s.close();
            c.commit();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        returnConnection( c );
    }
        
    
    /**
     * Drops indexes first, then child tables before their parents, because a table still
     * referenced by a foreign key cannot be dropped. Each call has its own try, so a missing
     * object only prints a trace.
     */
    private void dropTables() { 
        CPrint("dropTables");
        dropIndex( "session_ind_1" );
        dropIndex( "grammar_ind_1" );
        dropIndex( "reco_complete_ind1" );
        dropTable( "exception" );
        dropTable( "recognition_result" );
        dropTable( "recognition_complete" );
        dropTable( "grammars_per_recognition" );
        dropTable( "packages_per_recognition" );
        dropTable( "recognition" );
        dropTable( "grammar" );
        dropTable( "parameters" );
        dropTable( "session" );
    }
    
    /**
     * Drops one index by name and commits, printing rather than rethrowing any failure.
     */
    private void dropIndex( String index ) {
        CPrint("dropIndex " + index);
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement(); 
            s.executeUpdate( "DROP INDEX " + index ); 
            s.close();
            c.commit();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        returnConnection( c );
    }        
        
    // SESSION
    
    public MrcpSession getSession( String sessionId ) {
// Looks up one session by id. It returns null when no row matches or the query fails, and callers
// such as createOrUpdateSession use that null to decide whether to insert.
CPrint("getSession " + sessionId);        
        MrcpSession sess = null;
        MrcpConnection c = getConnection();
        try {      
            // The statement is looked up by name on the connection. On a miss it is prepared and
            // saved under that name, so later calls reuse it. A saved statement is never closed
            // here, and each name must always map to the same SQL text.
            PreparedStatement pstmt = c.getPreparedStatement("getSessionStatement");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "SELECT start_time, end_time, gender, completed, last_utterance FROM session WHERE id =  ?" );
                c.savePreparedStatement("getSessionStatement", pstmt);
            }
            pstmt.setString( 1, sessionId );
            ResultSet rs = pstmt.executeQuery();
            // At most one row can match, because id is the primary key. The completed column is
            // copied into the session's complete code.
            if ( rs.next() ) {
                sess = new MrcpSession(this.getDaoId());
                sess.setId( sessionId );
                sess.setStartTime( rs.getTimestamp( 1 ) );
                sess.setEndTime( rs.getTimestamp( 2 ) );
                sess.setGender( rs.getInt( 3 ) );
                sess.setcompleteCode( rs.getInt( 4 ) );
                sess.setLastUtterance( rs.getString( 5 ) );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        } 
        return sess;
    }        
    
    /**
     * Reads every session in start-time order and keeps only those whose start falls between the
     * two dates. The filtering is done in Java, not in SQL.
     */
    public MrcpSession[] getSessions(Date sDate, Date eDate) {
    	CPrint("getSessions " + sDate + " " + eDate);        
        Vector v = new Vector();
        MrcpSession sess;
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement s = c.prepareStatement( "SELECT id, start_time, end_time, gender, completed, last_utterance FROM session ORDER BY start_time" );
            ResultSet rs = s.executeQuery();
            while ( rs.next() ) {
                sess = new MrcpSession(this.getDaoId());
                sess.setId( rs.getString( 1 ) );
                sess.setStartTime( rs.getTimestamp( 2 ) );
                sess.setEndTime( rs.getTimestamp( 3 ) );
                sess.setGender( rs.getInt( 4 ) );
                sess.setcompleteCode( rs.getInt( 5 ) );
                sess.setLastUtterance( rs.getString( 6 ) );
                // Both ends are inclusive. With sDate 10:00 and eDate 11:00, sessions starting at
                // 10:00 and at 11:00 are kept and one at 11:01 is dropped. A null sDate or eDate
                // is not handled.
                if ( sess.getStartTime().after( sDate ) || sess.getStartTime().equals( sDate ) ){
                	if( sess.getStartTime().before( eDate ) || sess.getStartTime().equals( eDate )){
                		v.add( sess );	
                	}
                }
            }
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        } 
        return (MrcpSession[])v.toArray( new MrcpSession[0] );
    }    
  
    
    /**
     * Returns every session ordered by start time, or an empty array when there are none or the
     * query fails.
     */
    public MrcpSession[] getSessions() {
CPrint("getSessions");        
        Vector v = new Vector();
        MrcpSession sess;
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement s = c.prepareStatement( "SELECT id, start_time, end_time, gender, completed, last_utterance FROM session ORDER BY start_time" );
            ResultSet rs = s.executeQuery();
            while ( rs.next() ) {
                sess = new MrcpSession(this.getDaoId());
                sess.setId( rs.getString( 1 ) );
                sess.setStartTime( rs.getTimestamp( 2 ) );
                sess.setEndTime( rs.getTimestamp( 3 ) );
                sess.setGender( rs.getInt( 4 ) );
                sess.setcompleteCode( rs.getInt( 5 ) );
                sess.setLastUtterance( rs.getString( 6 ) );
                v.add( sess );
            }
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        } 
        returnConnection( c );
        return (MrcpSession[])v.toArray( new MrcpSession[0] );
    }
    
    /**
     * Inserts a new session row. Start and end times go through getTime(), so both must be
     * non-null, and a duplicate id fails on the primary key and is printed. No listener is
     * notified here.
     */
    private synchronized void createSession( MrcpSession s ) {
        CPrint("createSession");
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("createSessionStatement");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "INSERT INTO session ( id, start_time, end_time, gender, completed, last_utterance ) VALUES ( ?, ?, ?, ?, ?, ? )" );
                c.savePreparedStatement("createSessionStatement", pstmt);
            }
            pstmt.setString( 1, s.getId() );
            // Copies the millisecond value into a java.sql.Timestamp, because JDBC needs that type
            // for the TIMESTAMP column.
            pstmt.setTimestamp( 2, new Timestamp( s.getStartTime().getTime() ) );
            pstmt.setTimestamp( 3, new Timestamp( s.getEndTime().getTime() ) );
            pstmt.setInt( 4, s.getGender() );
            pstmt.setInt( 5, s.getcompleteCode() );
            pstmt.setString( 6, s.getLastUtterance() );
            pstmt.executeUpdate();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }   
        returnConnection( c );
    }
    
    /**
     * Overwrites every column of the session row whose id matches s, then tells the session
     * listeners.
     */
    public synchronized void updateSession( MrcpSession s ) {
CPrint("updateSession");        
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("updateSessionStatement");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "UPDATE session SET start_time = ?, end_time = ?, gender = ?, completed =?, last_utterance = ? WHERE id = ?" );
                c.savePreparedStatement("updateSessionStatement", pstmt);
            }
            pstmt.setTimestamp( 1, new Timestamp( s.getStartTime().getTime() ) );
            pstmt.setTimestamp( 2, new Timestamp( s.getEndTime().getTime() ) );
            pstmt.setInt( 3, s.getGender() );
            pstmt.setInt( 4, s.getcompleteCode() );
            pstmt.setString( 5, s.getLastUtterance() );            
            pstmt.setString( 6, s.getId() );
            pstmt.executeUpdate();
            // The notification runs only when executeUpdate did not throw. It runs even if no row
            // had that id.
            notifySessionChangedListeners( s );
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }   
        returnConnection( c );
    }   
    
    
    /**
     * Inserts the session when getSession finds none, or else moves only its end time. First call
     * at 10:00 gives start=end=10:00; a second call at 10:05 keeps start 10:00 and sets end 10:05.
     * The lock on this object is held across the lookup and the write.
     */
    public synchronized void createOrUpdateSession( String sessionId, Date endTime ) {
CPrint("createOrUpdateSession " + sessionId + " " +  endTime);        
        MrcpSession s = getSession( sessionId );
        if ( s == null ) {
            s = new MrcpSession(this.getDaoId());
            s.setId( sessionId );
            s.setStartTime( endTime );
            s.setEndTime( endTime );
            createSession( s );
        } else {
            s.setEndTime( endTime );
            updateSession( s );
        }
    }
    
    /**
     * Returns the number of session rows. It returns 0 when the table is empty or the query fails.
     */
    public synchronized int getSessionCount() {
        int count = 0;
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement();
            ResultSet rs = s.executeQuery( "SELECT count(*) from session" );
            rs.next();
            count = rs.getInt( 1 );
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        returnConnection( c );
        CPrint("getSessionCount returned " + count);
        return count;
    }
    
        
    /**
     * MIN over an empty table yields SQL NULL, which getTimestamp returns as null.
     */
    public Date getEarliestStartTime() {
        Date d = null;
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement();
            ResultSet rs = s.executeQuery( "SELECT MIN( start_time ) FROM session" );
            if ( rs.next() ) {
            	d = rs.getTimestamp(1);
            }
            // When there are no sessions, the current time is returned instead of null. On an SQL
            // error, d may still be null.
            if ( d == null ) d = new Date();
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        CPrint("getEarliestStartTime returned " + d);
        return d;    	
    }
    
    /**
     * Latest session start, found the same way as getEarliestStartTime but with MAX.
     */
    public Date getLatestStartTime() {
        Date d = null;
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement();
            ResultSet rs = s.executeQuery( "SELECT MAX( start_time ) FROM session" );
            if ( rs.next() ) {
            	d = rs.getTimestamp(1);
            }
            // As with the earliest time, an empty table gives the current time.
            if ( d == null ) d = new Date();
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        CPrint("getLatestStartTime returned " + d);
        return d;    	
    }
    
    // PARAMETER
    
    public void createParameters( Parameters p ) {
// Inserts one parameter row per session and turn. All values except turn are stored as strings. A
// second row for the same pair breaks the primary key and is only printed.
CPrint("createParameters");        
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("createParametersStatement");
            if(pstmt == null)
            {            
                pstmt = c.prepareStatement( "INSERT INTO parameters ( session, turn, sensitivityLevel, speedVsAccuracy, " + 
                                                "speechCompleteTimeout, speechIncompleteTimeout, recognitionTimeout, " +
                                                "dtmfTermTimeout, nBestListLength, confidenceThreshold, noInputTimeout, dtmfInterdigitTimeout, " +
                                                "dtmfTermChar, loggingTag )  " +
                                                "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
                c.savePreparedStatement("createParametersStatement", pstmt);
                }
            CPrint(pstmt.toString());
            pstmt.setString( 1, p.getSession() );
            pstmt.setInt( 2, p.getTurn() );
            pstmt.setString( 3, p.getSensitivityLevel() );
            pstmt.setString( 4, p.getSpeedVsAccuracy() );
            pstmt.setString( 5, p.getSpeechCompleteTimeout() );
            pstmt.setString( 6, p.getSpeechIncompleteTimeout() );
            pstmt.setString( 7, p.getRecognitionTimeout() );
            pstmt.setString( 8, p.getDtmfTermTimeout() );
            pstmt.setString( 9, p.getNBestListLength() );
            pstmt.setString( 10, p.getConfidenceThreshold() );
            pstmt.setString( 11, p.getNoInputTimeout() );
            pstmt.setString( 12, p.getDtmfInterdigitTimeout() );
            pstmt.setString( 13, p.getDtmfTermChar() );
            pstmt.setString( 14, p.getLoggingTag() );
            pstmt.executeUpdate();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }   
    }
    
    /**
     * Returns the stored parameters for the pair, or null when there is no row or the query fails.
     * The returned object carries the session and turn that were passed in.
     */
    public Parameters getParameters( String session, int turn ) {
        CPrint("getParameters " + session + " " + turn);        
        Parameters p = null;
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getParametersStatement");
            if(pstmt == null)
            {                    
                pstmt = c.prepareStatement( "SELECT sensitivityLevel, speedVsAccuracy, speechCompleteTimeout, " + 
                                                    "speechIncompleteTimeout, recognitionTimeout, dtmfTermTimeout, nBestListLength, " +
                                                    "confidenceThreshold, noInputTimeout, dtmfInterdigitTimeout, dtmfTermChar, " +
                                                    "loggingTag " +
                                                    "FROM parameters " +
                                                    "WHERE session = ? AND turn = ?" );
                c.savePreparedStatement("getParametersStatement", pstmt);
            }
            pstmt.setString( 1, session );
            pstmt.setInt( 2, turn );
            ResultSet rs = pstmt.executeQuery();
            if ( rs.next() ) {
                p = new Parameters();
                p.setSession( session );
                p.setTurn( turn );
                p.setSensitivityLevel( rs.getString( 1 ) );
                p.setSpeedVsAccuracy( rs.getString( 2 ) );
                p.setSpeechCompleteTimeout( rs.getString( 3 ) );
                p.setSpeechIncompleteTimeout( rs.getString( 4 ) );
                p.setRecognitionTimeout( rs.getString( 5 ) );
                p.setDtmfTermTimeout( rs.getString( 6 ) );
                p.setNBestListLength( rs.getString( 7 ) );
                p.setConfidenceThreshold( rs.getString( 8 ) );
                p.setNoInputTimeout( rs.getString( 9 ) );
                p.setDtmfInterdigitTimeout( rs.getString( 10 ) );
                p.setDtmfTermChar( rs.getString( 11 ) );
                p.setLoggingTag( rs.getString( 12 ) );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        CPrint("getParamters returned " + p);
        return p;
    }
    
    // Grammar
    public Grammar[] getGrammars() {
        // Returns every grammar row, with its session, id, language and detail, in no stated
        // order.
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getGrammarsStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT session, id, language, detail FROM grammar" );
                c.savePreparedStatement("getGrammarsStatement", pstmt);
            }
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                Grammar g = new Grammar();
                g.setSession( rs.getString( 1 ) );
                g.setId( rs.getString( 2 ) );
                g.setLanguage( rs.getString( 3 ) );
                g.setDetail( rs.getString( 4 ) );
                v.add( g );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        CPrint("getGrammars returned " + (Grammar[])v.toArray( new Grammar[0] ));
        return (Grammar[])v.toArray( new Grammar[0] );
    }
    
    /**
     * Returns each distinct detail text once across all sessions. Several grammar ids, in one
     * session or many, can share one detail.
     */
    public String[] getUniqueGrammarDetails() {
        CPrint("getUniqueGrammarDetails");
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getGrammarsStatement_1");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT DISTINCT detail FROM grammar" );
                c.savePreparedStatement("getGrammarsStatement_1", pstmt);
            }
            
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                v.add( rs.getString( 1 ) );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return (String[])v.toArray( new String[0] );
    }
    
    
    /**
     * Same as getUniqueGrammarDetails, but limited to grammars registered for the given session.
     */
    public String[] getUniqueGrammarDetailsForSession(String sessionId) {
        CPrint("getUniqueGrammarDetailsForSession");
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getUniqueGrammarDetailsForSession");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT DISTINCT detail FROM grammar WHERE session = ?" );
                c.savePreparedStatement("getUniqueGrammarDetailsForSession", pstmt);
            }
            
            pstmt.setString(1, sessionId);
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                v.add( rs.getString( 1 ) );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return (String[])v.toArray( new String[0] );
    }
    
    /**
     * Inserts one grammar row. The detail is shortened first to fit the column, and a duplicate
     * session and id pair fails on the primary key and is printed.
     */
    private void createGrammar( Grammar g ) {
        CPrint("createGrammar");
        MrcpConnection c = getConnection();
        try {  
            PreparedStatement pstmt = c.getPreparedStatement("createGrammarStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "INSERT INTO grammar ( session, id, language, detail ) VALUES ( ?, ?, ?, ? )" );
                c.savePreparedStatement("createGrammarStatement", pstmt);
            }
            
            String detail = g.getDetail();
            // The grammar.detail column is VARCHAR(2048). A 3000-character detail keeps characters
            // 0 to 2047 and drops the rest. A null detail is not handled.
            if ( detail.length() > 2048 )
                detail = detail.substring( 0, 2048 );
            pstmt.setString( 1, g.getSession() );
            pstmt.setString( 2, g.getId() );
            pstmt.setString( 3, g.getLanguage() );
            pstmt.setString( 4, detail );
            CPrint(pstmt.toString());
            pstmt.executeUpdate();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        returnConnection( c );
    }
    /**
     * Inserts the grammar only when getGrammar finds no row for the session and id. An existing
     * row's language and detail are left unchanged.
     */
    public synchronized void createOrUpdateGrammar( String session, String grammarId, String language, String detail ) {
        CPrint("createOrUpdateGrammar-SesID :" + session + " GramID :" + grammarId + " Lang :" + language + " Detail : " + detail );
        if ( getGrammar( session, grammarId ) == null ) {
            Grammar g = new Grammar();
            g.setId( grammarId );
            g.setSession( session );
            g.setLanguage( language );
            g.setDetail( detail );
            createGrammar( g );  
        }
    }    
    
    /**
     * Returns the grammar for one session and id, or null when there is none. The result carries
     * id, language and detail, but its session is not set here.
     */
    public synchronized Grammar getGrammar( String session, String gramid ) {
        CPrint("getGrammar-SessId " + session + " GramId " +  gramid );
        CPrint("SQL >" + "SELECT language, detail FROM grammar WHERE session = ? AND id = ?");
        Grammar g = null;
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getGrammarStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT language, detail FROM grammar WHERE session = ? AND id = ?" );
                c.savePreparedStatement("getGrammarStatement", pstmt);
            }
            pstmt.setString( 1, session );
            pstmt.setString( 2, gramid );
            ResultSet rs = pstmt.executeQuery();            
            if ( rs.next() ) {
                g = new Grammar();
                g.setId( gramid );
                g.setLanguage( rs.getString( 1 ) );
                g.setDetail( rs.getString( 2 ) );
                
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return g;
    }
    
    /**
     * Joins the link table to grammar to list the grammars attached to one turn through
     * addGrammarToRecognition. It returns an empty array when none are attached.
     */
    public synchronized Grammar[] getGrammarsForRecognition(String session, int turn) {
        CPrint("getGrammarsForRecognition " + session + " " + turn);     
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement s = c.prepareStatement( "SELECT a.id, a.language, a.detail FROM grammar a, grammars_per_recognition b WHERE b.session = ? AND b.turn = ? AND a.session = b.session AND a.id = b.grammar" );
            s.setString( 1, session );
            s.setInt( 2, turn );
            ResultSet rs = s.executeQuery();
            while ( rs.next() ) {
                Grammar g = new Grammar();  
                g.setSession( session );
                g.setId( rs.getString( 1 ) );
                g.setLanguage( rs.getString( 2 ) );
                g.setDetail( rs.getString( 3 ) );
                v.add( g );
            }
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }    
        return (Grammar[])v.toArray( new Grammar[0] );
    }

    
    /**
     * Returns the package names stored for one turn by addPackageToRecognition, in no stated
     * order.
     */
    public synchronized String[] getPackagesForRecognition(String session, int turn) {
        CPrint("getGrammarsForRecognition " + session + " " + turn);     
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement s = c.prepareStatement( "SELECT session, turn, package_name FROM packages_per_recognition WHERE session = ? AND turn = ?" );
            s.setString( 1, session );
            s.setInt( 2, turn );
            ResultSet rs = s.executeQuery();
            while ( rs.next() ) {
                v.add( rs.getString( 3 ) );
            }
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }    
        return (String[])v.toArray( new String[0] );
    }

    /**
     * Lists every grammar registered for a session. The returned objects have id, language and
     * detail, but no session set.
     */
    public synchronized Grammar[] getGrammarsForSession(String session) {
        CPrint("getGrammarsForSession " + session);
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement s = c.prepareStatement( "SELECT id, language, detail FROM grammar WHERE session = ?" );
            s.setString( 1, session );
            ResultSet rs = s.executeQuery();
            while ( rs.next() ) {
                Grammar g = new Grammar();
                g.setId( rs.getString( 1 ) );
                g.setLanguage( rs.getString( 2 ) );
                g.setDetail( rs.getString( 3 ) );
                v.add( g );
            }
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }    
        return (Grammar[])v.toArray( new Grammar[0] );
    }
    
    /**
     * Returns the total number of grammar rows across all sessions, or 0 on failure.
     */
    public synchronized int getGrammarCount() {
        int count = 0;
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement();
            ResultSet rs = s.executeQuery( "SELECT count(*) from grammar" );
            rs.next();
            count = rs.getInt( 1 );
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        CPrint("getGrammarCount returned " + count);
        return count;
    }
    
    /**
     * Counts the turns whose top-confidence result came from a grammar with this detail, across
     * all sessions.
     */
    public int getRecognitionCountForGrammar(String detail) {
        CPrint("getRecognitionCountForGrammar" + detail);
        int count = 0;
        MrcpConnection c = getConnection();
        
        try { 
            // The count for a detail is worked out once, stored in recoCounts, and served from
            // there on later calls for the same detail, until addRecognitionResult clears it.
            Integer x = (Integer)recoCounts.get(detail);
            if(x== null)
            {
            // The first row starts with turn -1 and an empty session as the previous values, so it
            // is always counted as the top row of its turn.
            int turn = -1;
            String session = "", lastSession = "";
            
            // Rows come grouped by session and turn with the highest confidence first. For
            // example, rows (s1,1,A,90), (s1,1,B,80), (s1,2,B,70) and (s2,1,A,50) give 2 for
            // detail A: the s1/1 B row is skipped, and s1/2 tops with B. Only results whose
            // grammar has a grammar row are seen.
            ResultSet rs = c.createStatement().executeQuery( "SELECT r.session, r.turn, g.detail, r.confidence FROM recognition_result r, grammar g WHERE r.session = g.session AND r.grammar = g.id ORDER BY r.session ASC, r.turn ASC, r.confidence DESC" );
            while ( rs.next() ) {
                lastSession = session;
                int lastTurn = turn;
                session = rs.getString(1);
                turn = rs.getInt(2);
                String gd = rs.getString( 3 );
                int confidence = rs.getInt(4);
                
                // only the first (highest confidence) row of each turn counts
                if ( lastSession.equals(session) && turn == lastTurn ) continue;
                
                if ( detail.equals(gd)) count++;                
            }        
            rs.close();
            // Stores the count under the detail so later calls for it skip the query.
            recoCounts.put(detail, new Integer(count));
            return count;
            }
            else
            {
                return x.intValue();
            }
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
            CPrint("getRecognitionCountForGrammar returned " + count);
            return count;
        }
    }

    /**
     * Per-session form of the count above. It is not cached and runs the query on every call.
     */
    public int getRecognitionCountForGrammar(String detail, String sessionId ) {
        CPrint("getRecognitionCountForGrammar " + detail + " " + sessionId );
        int count = 0;
        MrcpConnection c = getConnection();
        try { 
            String session = "";
            int turn = -1, lastTurn = -1;
            PreparedStatement s = c.prepareStatement( "SELECT r.turn, g.detail, r.confidence FROM recognition_result r, grammar g WHERE r.session = g.session AND r.session = ? AND r.grammar = g.id ORDER BY r.turn ASC, r.confidence DESC" );
            s.setString( 1, sessionId );
            ResultSet rs = s.executeQuery();
            while ( rs.next() ) {
                lastTurn = turn;
                turn = rs.getInt(1);
                String gd = rs.getString( 2 );
                int confidence = rs.getInt(3);

                
                // Rows are ordered by turn and then by confidence descending, so only the first
                // row of each turn is tested. lastTurn starts at -1, so the first row is always
                // tested.
                if ( turn == lastTurn ) continue;
                
                if ( detail.equals(gd)) count++;
            }        
            
            rs.close();
            s.close();  
            return count;
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
            CPrint("getRecognitionCountForGrammar returned " + count);
            return count;
        }
    }
    
    /**
     * Lists each session that registered at least one grammar with exactly this detail, once per
     * session.
     */
    public String[] getSessionIdsForGrammar( String detail ) {
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try
        {
            PreparedStatement ps = c.getPreparedStatement("getSessionIdsForGrammar");
            if(ps == null)
            {
               ps = c.prepareStatement("SELECT DISTINCT session FROM grammar WHERE detail = ?");
               c.savePreparedStatement("getSessionIdsForGrammar", ps); 
            }
            ps.setString(1, detail);                
            ResultSet rs = ps.executeQuery();
            while ( rs.next() ) {
                v.add(rs.getString(1));
            }
            rs.close();            
        }
        catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return (String[])v.toArray( new String[0] );
    }
    
    
    // RECOGNITION
    public synchronized int getLastTurnForSession(String session) {
    	// Returns the highest turn number recorded for the session. With turns 1, 2 and 5 it
    	// returns 5.
    	int last = 0;
    	MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getLastTurnForSessionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT MAX( turn ) FROM recognition WHERE session = ?" );
                c.savePreparedStatement("getLastTurnForSessionStatement", pstmt);
            }
            pstmt.setString( 1, session );
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            // MAX over no rows is SQL NULL, and getInt reads NULL as 0, so a session with no
            // recognitions gives 0.
            last = rs.getInt( 1 );
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return last;
    }
    
    /**
     * Inserts a recognition row. Its session must already be in the session table, or foreign key
     * RECO_FK_1 rejects it, and a repeated session and turn fails on the primary key.
     */
    private synchronized void createRecognition( Recognition r ) {
        MrcpConnection c = getConnection();
        try {    
            PreparedStatement pstmt = c.getPreparedStatement("createRecognitionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "INSERT INTO recognition ( session, turn, language, start_time, content_id, transcription ) VALUES ( ?, ?, ?, ?, ?, ? )" );
                c.savePreparedStatement("createRecognitionStatement", pstmt);
            }
            pstmt.setString( 1, r.getSession() );
            pstmt.setInt( 2, r.getTurn() );
            pstmt.setString( 3, r.getLanguage() );
            pstmt.setTimestamp( 4, new Timestamp( r.getStart_time().getTime() ) );
            pstmt.setString( 5, r.getContentId() );
            pstmt.setString( 6, r.getTranscription() );
            pstmt.executeUpdate();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        returnConnection( c );
    }
    /**
     * Changes language, start time and content id for an existing turn. The transcription is left
     * as it is; the saveTranscription methods write that column.
     */
    private synchronized void updateRecognition( Recognition r ) {
        MrcpConnection c = getConnection();
        try {  
            PreparedStatement pstmt = c.getPreparedStatement("updateRecognitionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "UPDATE recognition SET language = ?, start_time = ?, content_id = ? WHERE session = ? AND turn = ?" );
                c.savePreparedStatement("updateRecognitionStatement", pstmt);
            }
            pstmt.setString( 1, r.getLanguage() );
            pstmt.setTimestamp( 2, new Timestamp( r.getStart_time().getTime() ) );
            pstmt.setString( 3, r.getContentId() );
            pstmt.setString( 4, r.getSession() );
            pstmt.setInt( 5, r.getTurn() );
            pstmt.executeUpdate();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }        
        returnConnection( c );
    }
    /**
     * getRecognition decides the branch. A missing turn is inserted whole, and an existing one
     * gets the fields updateRecognition writes.
     */
    public synchronized void createOrUpdateRecognition( Recognition r ) {
        Recognition r2 = getRecognition( r.getSession(), r.getTurn() );
        if ( r2 == null ) {
            createRecognition( r );
        } else {
            updateRecognition( r );
        }
    }
    /**
     * Returns language, start time and transcription for one turn, or null when there is no row.
     * The content id is not loaded here.
     */
    public synchronized Recognition getRecognition( String session, int turn ) {
        Recognition r = null;
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT language, start_time, transcription " + 
                                                    " FROM recognition WHERE session = ? AND turn = ?" );
                c.savePreparedStatement("getRecognitionStatement", pstmt);
            }
            pstmt.setString( 1, session );
            pstmt.setInt( 2, turn );
            ResultSet rs = pstmt.executeQuery();
            if ( rs.next() ) {
                r = new Recognition();
                r.setSession( session );
                r.setTurn( turn );
                r.setLanguage( rs.getString( 1 ) );
                r.setStart_time( rs.getTimestamp( 2 ) );
                r.setTranscription( rs.getString( 3 ) );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        } 
        return r;
    }
    
    /**
     * Writes only the transcription column of one turn, without committing. The listener call sits
     * after the try, so it runs even when the update failed, and it passes whatever getSession
     * returns, null included.
     */
    public synchronized void saveTranscription(Recognition reco) {
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("saveTranscriptionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "UPDATE recognition SET transcription  = ? WHERE session = ? AND turn = ?" );
                c.savePreparedStatement("saveTranscriptionStatement", pstmt);
            }
            pstmt.setString( 1, reco.getTranscription() );
            pstmt.setString( 2, reco.getSession() );
            pstmt.setInt    ( 3, reco.getTurn() );
            pstmt.executeUpdate();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }   
        
        // changed listener stuff 
        this.notifySessionChangedListeners( this.getSession( reco.getSession() ) );
    }
    
    /**
     * Same update as the other overload, sharing its saved statement name and SQL, but it also
     * commits. It then tells session listeners and completion listeners, in that order.
     */
    public synchronized void saveTranscription(RecognitionComplete comp) {
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("saveTranscriptionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "UPDATE recognition SET transcription  = ? WHERE session = ? AND turn = ?" );
                c.savePreparedStatement("saveTranscriptionStatement", pstmt);
            }
            pstmt.setString( 1, comp.getRecognition().getTranscription() );
            pstmt.setString( 2, comp.getRecognition().getSession() );
            pstmt.setInt    ( 3, comp.getRecognition().getTurn() );
            pstmt.executeUpdate();
            // Commits at once, so this transcription, and any other pending writes on the shared
            // connection, become durable here.
            c.commit();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }   
        
        // changed listener stuff 
        this.notifySessionChangedListeners( this.getSession( comp.getRecognition().getSession() ) );
        this.notifyRecoCompleteChangedListeners( comp );
    }
    /**
     * Counts rows in recognition_complete, so it returns the number of turns that recorded a
     * completion, not the number of recognition rows.
     */
    public synchronized int getRecognitionCount() {
        int count = 0;
        MrcpConnection c = getConnection();
        try { 
            Statement s = c.createStatement();
            ResultSet rs = s.executeQuery( "SELECT count(*) from recognition_complete" );
            rs.next();
            count = rs.getInt( 1 );
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return count;  
    }
    
    /**
     * Per-session form of getRecognitionCount. It counts completion rows for one session.
     */
    public synchronized int getRecognitionCountForSession( String sessionId ) {
        int count = 0;
        MrcpConnection c = getConnection();
        try { 
        	PreparedStatement pstmt = c.getPreparedStatement("getRecognitionCountForSessionStatement");
            if(pstmt == null)
            {    
            	pstmt = c.prepareStatement( "SELECT count(*) from recognition_complete WHERE session = ?" );
                c.savePreparedStatement("getRecognitionCountForSessionStatement", pstmt);
            }
            pstmt.setString( 1, sessionId );
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            count = rs.getInt( 1 );
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return count;    	
    }
    
    /**
     * Returns turn, language and start time for each recognition of a session, in no stated order.
     * Session, transcription and content id are not set on the results.
     */
    public Recognition[] getRecognitions( String sessionId ) {
        Vector v = new Vector();
        Recognition r;
        MrcpConnection c = getConnection();
        try { 
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionsStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT turn, language, start_time from recognition WHERE session = ?" );
                c.savePreparedStatement("getRecognitionsStatement", pstmt);
            }
            pstmt.setString(1, sessionId);
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                r = new Recognition();
                r.setTurn( rs.getInt( 1 ) );
                r.setLanguage( rs.getString( 2 ) );
                r.setStart_time( rs.getTimestamp( 3 ) );
                v.add( r );
            }
            rs.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return (Recognition[]) v.toArray( new Recognition[0] );        
    }
    
    
    /**
     * Links a grammar to a turn. The turn's recognition row must already exist, because of
     * GPR_FK_1.
     */
    public synchronized void addGrammarToRecognition( Recognition r, String docId ) {             
        MrcpConnection c = getConnection();
        try {
                String contentId = r.getContentId();
                if ( contentId != null ) {
                    String unusedGrammarId = "session:" + contentId;
                }
                
                // GPR_FK_2 needs the session and grammar pair in the grammar table. A missing one
                // is created with a null language and the docId as its detail.
                if ( getGrammar( r.getSession(), docId ) == null ) {
                    createOrUpdateGrammar( r.getSession(), docId, null, docId );
                }            
            PreparedStatement pstmt = c.getPreparedStatement("addGrammarToRecognitionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "INSERT INTO grammars_per_recognition ( session, turn, grammar ) VALUES ( ?, ?, ? )" );
                c.savePreparedStatement("addGrammarToRecognitionStatement", pstmt);
            }
            pstmt.setString( 1, r.getSession() );
            pstmt.setInt( 2, r.getTurn() );
            pstmt.setString( 3, docId );      
            // Linking the same grammar to the same turn twice breaks the three-column primary key.
            // The error is printed with the session and grammar.
            pstmt.executeUpdate();    
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
            System.out.println( "Session: " + r.getSession() + ", grammar: " + docId );
        }  
        returnConnection( c );
    }
    
    /**
     * Records a package name for a turn. The turn must exist in recognition (PPR_FK_1), and a
     * repeated name for the same turn fails on the primary key.
     */
    public synchronized void addPackageToRecognition(String session, int turn, String pkg) {
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("addPackagesToRecognitionStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "INSERT INTO packages_per_recognition ( session, turn, package_name ) VALUES ( ?, ?, ? )" );
                c.savePreparedStatement("addPackagesToRecognitionStatement", pstmt);
            }
            pstmt.setString( 1, session );
            pstmt.setInt( 2, turn );
            pstmt.setString( 3, pkg);      
            pstmt.executeUpdate();    
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
            System.out.println( "Session: " + session + ", package: " + pkg );
        }  
        returnConnection( c );
    }    
    
    /**
     * Inserts the one completion row a turn may have. The recognition row must exist first
     * (RC_FK_1). The mode column is not written here.
     */
    public synchronized void createRecognitionComplete( RecognitionComplete result ) {
        MrcpConnection c = getConnection();
        try {  
            PreparedStatement pstmt = c.getPreparedStatement("createRecognitionComplete");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "INSERT INTO recognition_complete ( session, turn, time, completion_code, duration, filename, codec ) VALUES ( ?, ?, ?, ?, ?, ?, ? )" );
                c.savePreparedStatement("createRecognitionComplete", pstmt);
            }
            pstmt.setString( 1, result.getRecognition().getSession() );
            pstmt.setInt( 2, result.getRecognition().getTurn() );
            pstmt.setTimestamp( 3, new Timestamp( result.getEndTime().getTime() ) );
            pstmt.setString( 4, result.getCompletionCode() );
            pstmt.setDouble( 5, result.getDuration() );
            pstmt.setString( 6, result.getFilename() );
            pstmt.setString( 7, result.getCodec() );
            pstmt.executeUpdate();    
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }  
        returnConnection( c );
    }
    
    /**
     * Sets codec and filename on an existing completion row. If createRecognitionComplete has not
     * run for the turn, no row matches and nothing changes, without any error.
     */
    public synchronized void saveRecordingFileName( String session, int turn, String codec, String name ) {
        MrcpConnection c = getConnection();
        try {  
            PreparedStatement pstmt = c.getPreparedStatement("updateRecognitionResult");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "UPDATE recognition_complete SET codec = ?, filename = ? WHERE session = ? AND turn =?" );
                c.savePreparedStatement("updateRecognitionResult", pstmt);
            }
            pstmt.setString( 1, codec );
            pstmt.setString( 2, name );
            pstmt.setString( 3, session );
            pstmt.setInt( 4, turn );
            pstmt.executeUpdate();                
            
            
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }         
        returnConnection( c );
    }
    
    /**
     * Returns every recognition row of every session, in no stated order. Content ids are not
     * loaded.
     */
    public synchronized Recognition[] getRecognitions() {
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try {         
            Statement s = c.createStatement(); 
            ResultSet rs = s.executeQuery( "SELECT session, turn, language, transcription, start_time FROM recognition" );
            while ( rs.next() ) {
                Recognition r = new Recognition();
                r.setSession( rs.getString( 1 ) );
                r.setTurn( rs.getInt( 2 ) );
                r.setLanguage( rs.getString( 3 ) );
                r.setTranscription( rs.getString( 4 ) );
                r.setStart_time( rs.getTimestamp( 5 ) );
                v.add( r );
            }    
            rs.close();
            s.close();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return (Recognition[])v.toArray( new Recognition[0] ); 
    }
    
    /**
     * Returns the completions whose completion code is anything other than 'success', each joined
     * with its recognition row. The stored duration is narrowed from DOUBLE to float.
     */
    public synchronized RecognitionComplete[] getFailedRecognitionCompletes() {
        
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("getFailedRecognitionResultsStatement");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, a.session, b.transcription FROM " +  
                                                    "recognition_complete a, recognition b WHERE a.session = b.session AND a.turn = b.turn AND a.completion_code <> 'success'" );
                c.savePreparedStatement("getFailedRecognitionResultsStatement", pstmt);
            }
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                RecognitionComplete result = new RecognitionComplete();
                result.setEndTime( rs.getTimestamp( 2 ) );
                result.setCompletionCode( rs.getString( 3 ) );
                result.setDuration( (float)rs.getDouble( 4 ) );
                result.setFilename( rs.getString( 8 ) );
                result.setCodec( rs.getString( 9 ) );
                // reco object
                Recognition r = new Recognition();
                r.setLanguage( rs.getString( 5 ) );
                r.setStart_time( rs.getTimestamp( 6 ) );
                r.setTurn( rs.getInt( 1 ) );
                r.setContentId( rs.getString( 7 ) );
                r.setSession( rs.getString( 10) );
                r.setTranscription( rs.getString( 11 ) );
                result.setRecognition( r );
                        
                v.add( result );                
            }
            rs.close();

        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return (RecognitionComplete[]) v.toArray( new RecognitionComplete[0] );                
    }
    
    /**
     * Returns all completions joined with their recognition and session rows, ordered by session
     * start time and then by turn.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletes() {
        
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionResultsStatement");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, a.session, b.transcription, c.start_time FROM " + 
                                                    "recognition_complete a, recognition b, session c WHERE a.session = b.session AND " +
                                                    "a.turn = b.turn AND a.session = c.id ORDER BY c.start_time, a.turn" );
                c.savePreparedStatement("getRecognitionResultsStatement", pstmt);
            }
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                RecognitionComplete result = new RecognitionComplete();
                result.setEndTime( rs.getTimestamp( 2 ) );
                result.setCompletionCode( rs.getString( 3 ) );
                result.setDuration( (float)rs.getDouble( 4 ) );
                result.setFilename( rs.getString( 8 ) );
                result.setCodec( rs.getString( 9 ) );
                // reco object
                Recognition r = new Recognition();
                r.setLanguage( rs.getString( 5 ) );
                // This start time comes from column 12, the session's start_time, not from column
                // 6, the recognition's own start_time that the other readers use.
                r.setStart_time( rs.getTimestamp( 12 ) );
                r.setTurn( rs.getInt( 1 ) );
                r.setContentId( rs.getString( 7 ) );
                r.setSession( rs.getString( 10) );
                r.setTranscription( rs.getString( 11 ) );
                result.setRecognition( r );
                        
                v.add( result );                
            }
            rs.close();
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return (RecognitionComplete[]) v.toArray( new RecognitionComplete[0] );                
    }
    
    /**
     * Returns the completion for one turn, or null when the turn has no completion row or the
     * query fails.
     */
    public synchronized RecognitionComplete getRecognitionComplete( String session, int turn ) {
        
        RecognitionComplete comp = null;
        MrcpConnection c = getConnection();
        try {            
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionResultStatement_1");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription FROM " + 
                                                    "recognition_complete a, recognition b WHERE b.session = ? AND b.turn = ? AND a.session = b.session AND a.turn = b.turn" );
                c.savePreparedStatement("getRecognitionResultStatement_1", pstmt);
            }
            pstmt.setString( 1, session );
            pstmt.setInt( 2, turn );
            ResultSet rs = pstmt.executeQuery();
            if ( rs.next() ) {
                comp = new RecognitionComplete();
                comp.setEndTime( rs.getTimestamp( 2 ) );
                comp.setCompletionCode( rs.getString( 3 ) );
                comp.setDuration( (float)rs.getDouble( 4 ) );
                comp.setFilename( rs.getString( 8 ) );
                comp.setCodec( rs.getString( 9 ) );
                // reco object
                Recognition r = new Recognition();
                r.setLanguage( rs.getString( 5 ) );
                r.setSession( session );
                r.setStart_time( rs.getTimestamp( 6 ) );
                r.setTurn( rs.getInt( 1 ) );
                r.setContentId( rs.getString( 7 ) );
                r.setTranscription( rs.getString( 10 ) ); 
                comp.setRecognition( r );
            }
            rs.close();
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return comp;        
    }
    
    /**
     * Returns a session's completions in turn order, each with its recognition data.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletes( String session ) {
        
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionCompletesStatement_1");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription FROM " + 
                                                    "recognition_complete a, recognition b WHERE a.session = b.session AND a.turn = b.turn AND a.session = ?" + 
                                                     " ORDER by a.turn" );
                c.savePreparedStatement("getRecognitionCompletesStatement_1", pstmt);
            }
            pstmt.setString( 1, session );
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                RecognitionComplete result = new RecognitionComplete();
                result.setEndTime( rs.getTimestamp( 2 ) );
                result.setCompletionCode( rs.getString( 3 ) );
                result.setDuration( (float)rs.getDouble( 4 ) );
                result.setFilename( rs.getString( 8 ) );
                result.setCodec( rs.getString( 9 ) );
                // reco object
                Recognition r = new Recognition();
                r.setLanguage( rs.getString( 5 ) );
                r.setSession( session );
                r.setStart_time( rs.getTimestamp( 6 ) );
                r.setTurn( rs.getInt( 1 ) );
                r.setContentId( rs.getString( 7 ) );
                r.setTranscription( rs.getString( 10 ) );

                result.setRecognition( r );
                        
                v.add( result );
            }
            rs.close();
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return (RecognitionComplete[]) v.toArray( new RecognitionComplete[0] );                
    }
    
    /**
     * Returns completions for turns whose results came from a grammar with this detail. It works
     * in two passes over the shared connection.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletesForGrammar( String detail ) {
        
        Vector v = new Vector();    
        LinkedList sessions = new LinkedList();
        LinkedList turns = new LinkedList();
        LinkedList grammars = new LinkedList();

        MrcpConnection c = getConnection();
        try {            
            // Pass one gathers each distinct session, turn and grammar triple found in results,
            // and closes that result set before pass two runs. The MAX(confidence) column is not
            // read.
            ResultSet rs = c.createStatement().executeQuery( "SELECT session, turn, grammar, MAX( confidence ) FROM recognition_result GROUP BY session, turn, grammar" );
            while ( rs.next() ) {
                String session = rs.getString( 1 );
                int turn = rs.getInt( 2 );
                String grammar = rs.getString( 3 );
                sessions.add( session );;
                turns.add( new Integer( turn ));
                grammars.add( grammar );
            }
            rs.close();
            
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionCompletesForGrammar_2");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription, a.session FROM " +
                                                "recognition_complete a, recognition b, grammar c WHERE a.session = ? AND a.turn = ? AND c.id = ? AND " + 
                                                "a.session = b.session AND a.turn = b.turn AND a.session = c.session AND c.detail = ?" );
                c.savePreparedStatement("getRecognitionCompletesForGrammar_2", pstmt);
            }
                
            // The three lists were filled together, so taking the head of each keeps one triple
            // aligned. Each triple then runs the saved query, which matches only when that grammar
            // id in that session has this detail.
            while ( sessions.size() > 0 ) {
                String session = (String)sessions.removeFirst();
                int turn = ((Integer)turns.removeFirst()).intValue();                
                String grammar = (String)grammars.removeFirst();
                pstmt.setString( 1, session );
                pstmt.setInt( 2, turn );
                pstmt.setString( 3, grammar );
                pstmt.setString(4, detail);
                rs = pstmt.executeQuery();
                while ( rs.next() ) {
                    RecognitionComplete result = new RecognitionComplete();
                    result.setEndTime( rs.getTimestamp( 2 ) );
                    result.setCompletionCode( rs.getString( 3 ) );
                    result.setDuration( (float)rs.getDouble( 4 ) );
                    result.setFilename( rs.getString( 8 ) );
                    result.setCodec( rs.getString( 9 ) );
                    // reco object
                    Recognition r = new Recognition();
                    r.setSession( rs.getString(11) );
                    r.setLanguage( rs.getString( 5 ) );
                    r.setStart_time( rs.getTimestamp( 6 ) );
                    r.setTurn( rs.getInt( 1 ) );
                    r.setContentId( rs.getString( 7 ) );
                    r.setTranscription( rs.getString( 10 ) );
                    result.setRecognition( r );
                            
                    v.add( result );
                }
                rs.close();                
            }
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return (RecognitionComplete[]) v.toArray( new RecognitionComplete[0] );                
    }
    
    /**
     * Same as the single-argument form, but only triples whose session equals Id are queried.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletesForGrammar( String detail, String Id ) {
        
        Vector v = new Vector();    
        LinkedList sessions = new LinkedList();
        LinkedList turns = new LinkedList();
        LinkedList grammars = new LinkedList();
        MrcpConnection c = getConnection();
        try {            
            ResultSet rs = c.createStatement().executeQuery( "SELECT session, turn, grammar, MAX( confidence ) FROM recognition_result GROUP BY session, turn, grammar" );
            while ( rs.next() ) {
                // session is a CHAR(64) column, so stored values come back padded with spaces.
                // Trimming turns "s1" plus padding into "s1", so it can match Id below.
                String session = rs.getString( 1 ).trim();
                int turn = rs.getInt( 2 );
                String grammar = rs.getString( 3 );
                sessions.add( session );;
                turns.add( new Integer( turn ));
                grammars.add( grammar );
            }
            rs.close();
            
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionCompletesForGrammar_3");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription FROM " +
                                                "recognition_complete a, recognition b, grammar c WHERE a.session = ? AND a.turn = ? AND c.id = ? AND " + 
                                                "a.session = b.session AND a.turn = b.turn AND a.session = c.session AND c.detail = ?" );
                c.savePreparedStatement("getRecognitionCompletesForGrammar_3", pstmt);
            }
                
            while ( sessions.size() > 0 ) {
                String session = (String)sessions.removeFirst();
                int turn = ((Integer)turns.removeFirst()).intValue();                
                String grammar = (String)grammars.removeFirst();
                // Triples from other sessions are skipped before any query runs. Pass one still
                // reads results for all sessions.
                if( !session.equals(Id)) continue;
                pstmt.setString( 1, session );
                pstmt.setInt( 2, turn );
                pstmt.setString( 3, grammar );
                pstmt.setString(4, detail);
                rs = pstmt.executeQuery();
                while ( rs.next() ) {
                    RecognitionComplete result = new RecognitionComplete();
                    result.setEndTime( rs.getTimestamp( 2 ) );
                    result.setCompletionCode( rs.getString( 3 ) );
                    result.setDuration( (float)rs.getDouble( 4 ) );
                    result.setFilename( rs.getString( 8 ) );
                    result.setCodec( rs.getString( 9 ) );
                    // reco object
                    Recognition r = new Recognition();
                    r.setSession( Id );
                    r.setLanguage( rs.getString( 5 ) );
                    r.setStart_time( rs.getTimestamp( 6 ) );
                    r.setTurn( rs.getInt( 1 ) );
                    r.setContentId( rs.getString( 7 ) );
                    r.setTranscription( rs.getString( 10 ) );
                    result.setRecognition( r );
                            
                    v.add( result );
                }
                rs.close();                
            }
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return (RecognitionComplete[]) v.toArray( new RecognitionComplete[0] );                
    }    
    
    /**
     * Returns completions for the session's turns that had a grammar with this detail attached
     * through the link table. It goes by attachment, not by which grammar produced a result.
     * Transcriptions are not loaded.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletes( String session, String detail ) {
        
        Vector v = new Vector();
        MrcpConnection c = getConnection();
        try {            
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionCompletesStatement_3");
            if(pstmt == null)
            {
                pstmt = c.prepareStatement( "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec FROM " + 
                                                "recognition_complete a, recognition b, grammar c, grammars_per_recognition d WHERE a.session = b.session AND a.turn = b.turn AND a.session = c.session " +
                                                "AND d.session = a.session AND d.turn = a.turn AND d.grammar = c.id " +
                                                "AND a.session = ? AND c.detail = ?" );
                c.savePreparedStatement("getRecognitionCompletesStatement_3", pstmt);
            }
            pstmt.setString(1, session);
            pstmt.setString(2, detail);
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                RecognitionComplete result = new RecognitionComplete();
                result.setEndTime( rs.getTimestamp( 2 ) );
                result.setCompletionCode( rs.getString( 3 ) );
                result.setDuration( (float)rs.getDouble( 4 ) );
                result.setFilename( rs.getString( 8 ) );
                result.setCodec( rs.getString( 9 ) );
                // reco object
                Recognition r = new Recognition();
                r.setLanguage( rs.getString( 5 ) );
                r.setSession( session );
                r.setStart_time( rs.getTimestamp( 6 ) );
                r.setTurn( rs.getInt( 1 ) );
                r.setContentId( rs.getString( 7 ) );
                result.setRecognition( r );
                        
                v.add( result );
            }
            rs.close();
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        return (RecognitionComplete[]) v.toArray( new RecognitionComplete[0] );                
    }
    
    // RESULT
    public synchronized void addRecognitionResult( RecognitionResult result, String session, int turn ) {
        
        // Stores one result for a turn. The table has no primary key, so a turn can hold many
        // results, such as several alternatives. Its recognition row and, when a grammar id is
        // set, that grammar row must exist because of the foreign keys.
        MrcpConnection c = getConnection();
        try {
            PreparedStatement pstmt = c.getPreparedStatement("addRecognitionResultStatement");
            if(pstmt == null)
            {    
                pstmt = c.prepareStatement( "INSERT INTO recognition_result ( session, turn, confidence, recognized_phrase, interpretation, grammar, mode ) VALUES ( ?, ?, ?, ?, ?, ?, ? )" );
                c.savePreparedStatement("addRecognitionResultStatement", pstmt);
            }

            
            pstmt.setString( 1, session );
            pstmt.setInt( 2, turn );
            pstmt.setInt( 3, result.getConfidence() );
            pstmt.setString( 4, result.getInput() );
            pstmt.setString( 5, result.getInterpretation() );
            pstmt.setString( 6, result.getGrammarId() );
            pstmt.setString( 7, result.getMode() );
            pstmt.executeUpdate(); 
            // A new result can change which grammar tops a turn, so all cached counts are dropped,
            // but only after a successful insert.
            recoCounts.clear();
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
            
        }
        returnConnection( c );
    }
    
    /**
     * Returns every result for one turn. It returns an empty array when there are none or the
     * query fails.
     */
    public synchronized RecognitionResult[] getRecognitionResults( String session, int turn ) {
        LinkedList temp = new LinkedList();
        MrcpConnection c = getConnection();

        try {
            PreparedStatement pstmt = c.getPreparedStatement("getRecognitionResults");
            if(pstmt == null)
            {
                // ORDER BY confidence is ascending, so the lowest-confidence result comes first
                // and the best is last.
                pstmt = c.prepareStatement( "SELECT confidence, recognized_phrase, interpretation, grammar, mode FROM recognition_result " + 
                                                "WHERE session = ? AND turn = ? ORDER BY confidence" );
                c.savePreparedStatement("getRecognitionResults", pstmt);
            }
            pstmt.setString( 1, session );
            pstmt.setInt( 2, turn );
            ResultSet rs = pstmt.executeQuery();
            while ( rs.next() ) {
                RecognitionResult r = new RecognitionResult();
                r.setConfidence( rs.getInt( 1 ) );
                r.setInput( rs.getString( 2 ) );
                r.setInterpretation( rs.getString( 3 ) );
                r.setGrammarId( rs.getString( 4 ) );
                r.setMode( rs.getString( 5 ) );
                temp.addLast( r );
            }
            rs.close();             
        } catch ( SQLException e ) { 
            e.printStackTrace(); 
        }
        return (RecognitionResult[]) temp.toArray( new RecognitionResult[0] ); 
    }    

    // listeners
    public void addRecoCompleteChangedListener( RecognitionCompleteChangedListener listener ) {
        // Listeners are appended without a duplicate check, so one added twice is called twice.
        recoCompleteChangedListeners.add( listener );
    }

    public void addSessionChangedListener( MrcpSessionChangedListener listener ) {
        // Adds a session listener; it is notified by updateSession and by both saveTranscription
        // overloads.
        sessionChangedListeners.add( listener );
    }
    
    /**
     * Calls each completion listener in the order added, on the thread that called
     * saveTranscription. A listener that throws stops the remaining ones.
     */
    private void notifyRecoCompleteChangedListeners( RecognitionComplete result ) {
        for ( int i = 0; i < recoCompleteChangedListeners.size(); i++ ) {
            RecognitionCompleteChangedListener listener = (RecognitionCompleteChangedListener) recoCompleteChangedListeners.get(i);
            listener.recoCompleteChanged( result );
        }
    }
    
    /**
     * Calls each session listener in the order added, passing the session as given, which may be
     * null.
     */
    private void notifySessionChangedListeners( MrcpSession session ) {
        for ( int i = 0; i < sessionChangedListeners.size(); i++ ) {
            MrcpSessionChangedListener listener = (MrcpSessionChangedListener) sessionChangedListeners.get(i);
            listener.sessionChanged( session );
        }
    }  
    
    public static void main( String args[] ) {
        try {
            MrcpDAOFactory.setMrcpDAO( "test", new Cloudscape_MrcpDAO( "c://tmp/" ) );
            
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session1", new Date() );
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session2", new Date() );
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session3", new Date() );
            // The two-second pause makes session1's second call set an end time about two seconds
            // after its unchanged start time.
            Thread.sleep( 2000 );
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session1", new Date() );
            
            MrcpDAOFactory.getMrcpDAO( "test" ).shutdown();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void cleanSessionIfExists(String session) {
        
    }

    public void createOrUpdateRecognitionComplete(RecognitionComplete result)
    {
    }

    public void addPackage(String package_, String session)
    {
    }
    public void addPackage(String package_, String session, String value)
    {
    }

    public void saveAccuracy(RecognitionComplete result)
    {
    }

    public void saveInGrammar(RecognitionComplete result)
    {
    }

    public void addVocabForRecognition(String grammar, int count, String session)
    {
    }

    public void updateTranscription(String reco, String text)
    {
        
    }

    public void createSynthesis(Synthesis s)
    {
    }

    public void updateSynthesis(Synthesis s)
    {
    }
    public Synthesis[] getSyntheses()
    {
        return null;
    }
    public Synthesis[] getSyntheses(String sessionId)
    {
        return null;
    }

    public Synthesis[] getSessionSynthesesByRequestID(String session, int requestID)
    {
        return null;
    }
    
}
