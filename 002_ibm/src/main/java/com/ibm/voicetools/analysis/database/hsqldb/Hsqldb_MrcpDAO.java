/*
 * Stores MRCP speech-session data (sessions, grammars, recognition turns with their completions
 * and results, recognizer parameters, synthesis requests and vocabulary packages) in an embedded
 * HSQLDB file database, and rebuilds model objects from it. The constructor turns a directory into
 * a JDBC URL, loads the driver, opens the one shared MrcpConnection and creates any missing
 * tables, and the other methods expect that connection to be open. Most methods fetch a prepared
 * statement saved on the connection under a fixed name, or prepare and save it on first use, then
 * bind values, execute and map rows to objects. SQL errors are printed or ignored, so callers get
 * null, zero or an empty array rather than an exception. Create-or-update methods read first and
 * then choose an insert or an update, and the methods that change a turn's transcription or
 * scoring re-read the session and pass it, often with the completion record, to registered
 * listeners.
 */
package com.ibm.voicetools.analysis.database.hsqldb;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A DAO for MRCP objects, backed by HSQLDB.
 */

public class Hsqldb_MrcpDAO implements MrcpDAO {
    
    /**
     * The id handed to each MrcpSession this DAO builds, in getSession, both getSessions and
     * createOrUpdateSession; it stays null until setDaoId runs, so sessions read before that carry
     * null.
     */
    private String daoId = null;
    /**
     * Database directory, kept with a trailing platform separator; destroy appends the mrcp.* file
     * names to it and then removes the directory itself.
     */
    private String dataPath = null;
    /**
     * JDBC URL that connect opens: "jdbc:hsqldb:file:" plus the directory and the database name
     * mrcp, followed by the cache properties the constructor appends.
     */
    private String databaseURL = null;
    /**
     * The single connection used by every query in this class. Besides running SQL it keeps
     * prepared statements saved under names such as "createSessionStatement", so each name has to
     * stay tied to one SQL text; two different SQL texts under one name would run whichever was
     * saved first.
     */
    private MrcpConnection mrcpConnection = null;
    /**
     * Listeners told about a changed RecognitionComplete by
     * saveTranscription(RecognitionComplete), saveAccuracy and saveInGrammar, called in the order
     * they were added.
     */
    private Vector recoCompleteChangedListeners = new Vector();
    /**
     * Listeners told about a changed session by updateSession, both saveTranscription methods,
     * saveAccuracy and saveInGrammar.
     */
    private Vector sessionChangedListeners = new Vector();
    /**
     * Cache for getRecognitionCountForGrammar(String), mapping grammar detail text to an Integer
     * count. addRecognitionResult clears all of it after each successful insert, so a count is
     * recomputed once a new result has been stored.
     */
    private Hashtable recoCounts = new Hashtable();
    
     /**
     * Construct the DAO and perform database startup tasks. The path parameter provides
     * a location for the database. If a file with this path name (plus the database
     * name) does not exist, a new database file will be created.
     * 
     * @param path The fully qualified path to a directory where the database should be created.
     * @throws java.lang.ClassNotFoundException If cannot create the DAO.
     */
    public Hsqldb_MrcpDAO( String path ) throws ClassNotFoundException {

        // Both spellings of the directory end up with exactly one separator before the database
        // name: with "/" as separator, "/data/" and "/data" each give the URL path "/data/mrcp"
        // and the dataPath "/data/".
        if ( path.endsWith( File.separator ))
        {
            databaseURL = "jdbc:hsqldb:file:" + path + "mrcp";
            dataPath = path;
        }
        else
        {
            databaseURL = "jdbc:hsqldb:file:" + path + File.separator + "mrcp";
            dataPath = path + File.separator;
        }
        // enlarged cache settings (HSQLDB 2's locale collation, sql.compare_in_locale, pads no
        // CHAR keys, so a padded session id would never equal the id looked up)
        databaseURL += ";hsqldb.cache_scale=8;hsqldb.cache_size_scale=6";
        // Loading the HSQLDB driver class makes it available to JDBC; when the class is not on the
        // class path the ClassNotFoundException leaves the constructor and no DAO is returned.
        Class.forName( "org.hsqldb.jdbcDriver" );
        // connect has to run before createTables, which sends its CREATE statements through the
        // connection that connect opens.
        connect();
        // Tables are created on every construction; on an existing database the "already exists"
        // errors are ignored, so the stored data is kept.
        createTables();
    }
    
    /**
     * Return this object's daoId, which is used by clients to determine where a
     * particular MrcpSession instance came from.
     * 
     * @return this object's daoId.
     */
    public String getDaoId() {
        return daoId;
    }
    
    /**
     * Set this object's daoId to the passed String.
     */
    public void setDaoId( String _id ) {
        // Only sessions built after this call take the new id; MrcpSession objects already handed
        // out keep the string they were given.
        daoId = _id;
    }
    
    /**
     * Opens the connection for databaseURL as user "sa" with an empty password, closing any
     * earlier connection first so a reconnect does not leave the old one open. Auto-commit is
     * switched on, so each executeUpdate in this class is committed by itself and an error in one
     * statement does not undo earlier ones.
     */
    private void connect()
    {
        CPrint( "connect" );
        try
        {
            if ( mrcpConnection != null )
            {
                mrcpConnection.close();
            }
            mrcpConnection = new MrcpConnection( databaseURL, "sa", "");
            mrcpConnection.setAutoCommit( true );
        }
        catch ( SQLException e )
        {
            // A failed connect is only printed; the constructor still goes on to createTables.
            e.printStackTrace();
        }
    }
    
    /**
     * Errors from commit are dropped without a trace. Because connect turns on auto-commit, each
     * statement has already been committed by the time this runs.
     */
    public void commit()
    {
        CPrint( "commit" );
        try
        {
            mrcpConnection.commit();
        }
        catch ( SQLException e )
        {
        }
    }
    
    /**
     * Shutdown the database and compact its files.
     */
    public void shutdownCompact()
    {
        CPrint( "shutdownCompact" );
        try
        {
            // SHUTDOWN COMPACT closes the HSQLDB database and rewrites its files to drop unused
            // space; the connection is closed afterwards, and only the private connect can open a
            // new one, so this DAO is finished after the call.
            mrcpConnection.createStatement().execute( "SHUTDOWN COMPACT" );
            mrcpConnection.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Shutdown the database.
     */
    public void shutdown()
    {
        CPrint( "shutdown" );
        try
        {
            // Same as shutdownCompact without the compaction; unlike it, an error here is
            // swallowed without being printed.
            mrcpConnection.createStatement().execute( "SHUTDOWN" );
            mrcpConnection.close();
        }
        catch ( Exception e )
        {
        }
    }
    
    
    /**
     * Shutdown the database, and destroy its data files.
     */
    public void destroy()
    {
        CPrint( "destroy" );
        try
        {
            // The database is shut down first so HSQLDB releases its files before they are
            // deleted. File.delete reports failure by returning false rather than throwing, and
            // those results are not checked, so a file that cannot be removed is left without
            // notice.
            mrcpConnection.createStatement().execute( "SHUTDOWN" );
            // The file names follow the database name mrcp in databaseURL: the lock, log,
            // properties, script and data files.
            new File( dataPath + "mrcp.lck" ).delete();
            new File( dataPath + "mrcp.log" ).delete();
            new File( dataPath + "mrcp.properties" ).delete();
            new File( dataPath + "mrcp.script" ).delete();
            new File( dataPath + "mrcp.data" ).delete();

            // Deleting a directory succeeds only when it is empty, so any other file left in
            // dataPath keeps the directory in place.
            new File( dataPath ).delete();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the schema in dependency order: session before recognition, and recognition and
     * grammar before the tables whose foreign keys point at them. Each call ignores an "already
     * exists" error, so running this against an existing database changes nothing; a changed
     * column list below is not applied to a table that already exists.
     */
    private void createTables()
    {
        CPrint( "createTables" );
        
        // One row per session id; start_time and end_time are written by createOrUpdateSession,
        // while gender and completed are integers carried by the session model.
        createTable
            (
                "session",
                "( id CHAR(64) NOT NULL PRIMARY KEY, start_time TIMESTAMP, end_time TIMESTAMP, gender INTEGER, completed INTEGER, last_utterance VARCHAR( 512 ) )"
             );
        
        // Index on start_time, the column getSessions orders by and getEarliestStartTime and
        // getLatestStartTime take MIN and MAX of.
        createIndex
            (
                "CREATE INDEX session_ind_1 ON session ( start_time )"
               );
        
        // Grammars are keyed per session, so the same grammar id can be stored once in each
        // session; detail holds up to 5000 characters, the length createGrammar cuts to.
        createTable
            (
                "grammar", 
                "( session CHAR(64) NOT NULL, id CHAR(128) NOT NULL, language CHAR(8), detail VARCHAR(5000), PRIMARY KEY( session, id) )" 
            );
        
        // detail leads this index, matching the lookups by grammar text in getSessionIdsForGrammar
        // and the DISTINCT detail queries.
        createIndex
            (
                "CREATE INDEX grammar_ind_1 ON grammar ( detail, session, id )"
            );
        
        // Recognizer settings for one turn, all kept as short fixed-width text; the (session,
        // turn) key allows one row per turn, and no foreign key ties it to session or recognition.
        createTable
            (
                "parameters", 
                "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, sensitivityLevel CHAR(4), speedVsAccuracy CHAR(4), speechCompleteTimeout CHAR(6), " +
                "speechIncompleteTimeout CHAR(6), recognitionTimeout CHAR(6), dtmfTermTimeout CHAR(6), nBestListLength CHAR(4), confidenceThreshold CHAR(4), " +
                "noInputTimeout CHAR(6), dtmfInterdigitTimeout CHAR(6), dtmfTermChar CHAR(2), loggingTag CHAR(256), PRIMARY KEY( session, turn ) )" 
            );
        
        // A recognition turn references its session, so a turn can only be inserted after its
        // session row exists; (session, turn) is its key.
        createTable
            (
                "recognition", 
                "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, language CHAR(8), transcription CHAR(128), " +
                "start_time TIMESTAMP NOT NULL, content_id CHAR( 128 ), in_grammar INTEGER, accuracy INTEGER, PRIMARY KEY( session, turn ), " +
                "CONSTRAINT RECO_FK_1 FOREIGN KEY ( session ) REFERENCES session )" 
            );
        
        // Links a turn to the grammars it used. Both foreign keys must hold, which is why
        // addGrammarToRecognition makes sure the grammar row exists in that session before
        // inserting the link.
        createTable
            (
                "grammars_per_recognition",
                "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, grammar CHAR(128) NOT NULL, PRIMARY KEY( session, turn, grammar ), " +
                "CONSTRAINT GPR_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition, " +
                "CONSTRAINT GPR_FK_2 FOREIGN KEY ( session, grammar ) REFERENCES grammar( session, id ) )"
            );
        
        // Vocabulary names per turn, read by getPackagesForRecognition; it has no foreign keys, so
        // rows can be added before the turn itself exists.
        createTable
            (
                "vocabs_per_recognition",
                "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, vocab CHAR(128) NOT NULL, PRIMARY KEY( session, turn, vocab ) )"
            );
        
        // At most one completion per turn, tied to its recognition row; completion_code is NOT
        // NULL, which is why createRecognitionComplete writes a placeholder code for a turn still
        // in progress.
        createTable
            (
                "recognition_complete",
                "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, time TIMESTAMP, duration DOUBLE, completion_code CHAR(64) NOT NULL, " +
                "mode CHAR(12), filename VARCHAR(256), codec CHAR(16), PRIMARY KEY( session, turn ), " +
                "CONSTRAINT RC_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition )" 
            );
        
        // Recognition results per turn, keyed by confidence: two results for one turn with equal
        // confidence cannot both be stored, and the second insert fails. A non-null grammar must
        // name a grammar row in the same session.
        createTable
            (
                "recognition_result",
                "( session CHAR(64) NOT NULL, turn INTEGER NOT NULL, confidence INTEGER NOT NULL, input VARCHAR(512), " +
                "interpretation VARCHAR(512), grammar CHAR(128), mode CHAR(12), PRIMARY KEY( session, turn, confidence ), " +
                "CONSTRAINT RR_FK_1 FOREIGN KEY ( session, turn ) REFERENCES recognition, " +
                "CONSTRAINT RR_FK_2 FOREIGN KEY ( session, grammar ) REFERENCES grammar( session, id ) )" 
            );
        
        // Vocabulary-to-package records with no primary key; one row per vocab_name is kept only
        // by addPackage checking for an existing row before inserting.
        createTable
            (
                "packages", 
                "( vocab_name CHAR(64) NOT NULL, content_id CHAR(64), content_uri CHAR(64), package_name CHAR(1028))"
            );
        
        // Synthesis requests keyed by session and start time, not by request id: updateSynthesis
        // finds its row by start time, and two requests in one session starting at the same
        // instant cannot both be stored.
        createTable
        (
            "synthesis", 
            "(session CHAR(64) NOT NULL, request_id INTEGER NOT NULL, text VARCHAR(1024), " +
            "ssml VARCHAR(1024), start_time TIMESTAMP NOT NULL, end_time TIMESTAMP, completion_code CHAR(64), " +
            "filename VARCHAR(256), codec CHAR(16), PRIMARY KEY( session, start_time))" 
        ); 
        
    }

    /**
     * Rewrites every non-key column of the synthesis row matched by session and start time,
     * request_id included. When no row matches, the update changes nothing and no row is created.
     */
    public void updateSynthesis(Synthesis _synthesis) {
    	CPrint("updateSynthesis");
    	// Both key parts are needed for the WHERE clause, so a null synthesis, session or start
    	// time returns without touching the database.
    	if ( (_synthesis == null) || 
                (_synthesis.getSession() == null) ||
                (_synthesis.getStartTime() == null)) {
                return;
            }
            
            try {
                
                // The pattern used across this class: take the statement saved under this name on
                // the connection, and when none comes back, prepare it and save it under the name
                // for later calls.
                PreparedStatement statement = mrcpConnection.getPreparedStatement 
                    ( 
                        "updateSynthesisStatement" 
                     );
                    
                if ( statement == null ){
                    
                    statement = mrcpConnection.prepareStatement 
                        (                             
                           "UPDATE synthesis SET " + 
    		               " request_id = ?, text = ?, ssml = ?, end_time = ?, completion_code = ?, filename = ?, codec = ? WHERE " +
    		               " session = ? and start_time = ?"
                          );
                
                    mrcpConnection.savePreparedStatement
                        ( 
                            "updateSynthesisStatement", 
                            statement 
                          );
                }
                // Each parameter is bound on every call; a saved statement keeps the values from
                // its last use, so a parameter left unbound would silently reuse the previous
                // call's value.
                statement.setInt( 1, _synthesis.getRequestID());
                statement.setString( 2, _synthesis.getText());
                statement.setString( 3, _synthesis.getSSML());
                Date end_time = _synthesis.getEndTime();
                // A missing end time is bound as SQL NULL, leaving a request that has not finished
                // without an end time.
                if (end_time != null)
                {
                    statement.setTimestamp( 4, new Timestamp( end_time.getTime()) );
                }
                else
                {
                    statement.setNull( 4, Types.TIMESTAMP );
                }
                statement.setString( 5, _synthesis.getCompletionCode());
                statement.setString(6, _synthesis.getFilename());
                statement.setString(7, _synthesis.getCodec());       
                // Session and start time fill the WHERE clause last, after the seven SET values,
                // following the parameter order of the SQL.
                statement.setString(8, _synthesis.getSession());
                statement.setTimestamp( 9, new Timestamp( _synthesis.getStartTime().getTime()) );
                CPrint( statement.toString() );
                statement.executeUpdate();

            }
            
            catch( Exception _e )
            {
                // Exception rather than SQLException is caught here, so a failure inside the
                // getters is printed too.
                CPrint( "UPDATE: Session = " + _synthesis.getSession() + ", Request " + _synthesis.getRequestID());
                _e.printStackTrace();
            }
    }
    
    /**
     * Inserts one synthesis row. Unlike updateSynthesis there is no null guard: a null start time
     * is bound as NULL, which the NOT NULL key column rejects, and a second row with the same
     * session and start time breaks the primary key; both errors are printed.
     */
    public void createSynthesis( Synthesis _synthesis ) {
        
    	
    	CPrint( "createSynthesis" );
        
    	try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "createSynthesisStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    ( 
                        "INSERT INTO synthesis ( session, request_id, text, ssml, start_time, end_time, completion_code, filename, codec ) VALUES " +
                        "( ?, ?, ?, ?, ?, ?, ?, ?, ? )" 
                      );
                
                mrcpConnection.savePreparedStatement
                    ( 
                        "createSynthesisStatement", 
                        statement 
                      );
            }
            
            statement.setString( 1, _synthesis.getSession());
            statement.setInt( 2, _synthesis.getRequestID());
            statement.setString( 3, _synthesis.getText());
            statement.setString( 4, _synthesis.getSSML());
            Date start = _synthesis.getStartTime();
            if (start != null)
            {
                statement.setTimestamp( 5, new Timestamp( start.getTime()) );
            }
            else
            {
                statement.setNull( 5, Types.TIMESTAMP );
            }
            Date end = _synthesis.getEndTime();
            if (end != null)
            {
                statement.setTimestamp( 6, new Timestamp( end.getTime()) );
            }
            else
            {
                statement.setNull( 6, Types.TIMESTAMP );
            }
            statement.setString( 7, _synthesis.getCompletionCode());
            statement.setString(8, _synthesis.getFilename());
            statement.setString(9, _synthesis.getCodec());       
            CPrint( statement.toString() );
            statement.executeUpdate();
            
        }
        
        catch( SQLException _e )
        {
            CPrint( "Session = " + _synthesis.getSession() + ", Request " + _synthesis.getRequestID());
            _e.printStackTrace();
        }
    }
    /**
     * Every synthesis row for one session and request id, newest start first; request_id is not
     * part of the key, so several rows can come back. The statement is prepared for each call and
     * closed afterwards instead of being saved on the connection.
     */
    public Synthesis[] getSessionSynthesesByRequestID( String _session, int _requestId )
    {
        CPrint( "getSessionSynthesesByRequestID" );
        Vector syntheses = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.prepareStatement
                (
                    "SELECT text, ssml, start_time, end_time, completion_code, filename, codec FROM synthesis WHERE session = ? AND request_id = ? ORDER BY start_time DESC" 
                );
            
            statement.setString( 1, _session );
            statement.setInt( 2, _requestId );
            ResultSet resultSet = statement.executeQuery();
            
            while ( resultSet.next() )
            {
                // Session and request id come from the arguments, not from the row, because the
                // WHERE clause fixes both.
                Synthesis synthesis = new Synthesis(_session, _requestId);
                synthesis.setText( resultSet.getString( 1 ));
                synthesis.setSSML( resultSet.getString( 2 ));
                synthesis.setStartTime(resultSet.getTimestamp(3));
                synthesis.setEndTime(resultSet.getTimestamp(4));
                synthesis.setCompletionCode(resultSet.getString(5));
                synthesis.setFilename(resultSet.getString(6));
                synthesis.setCodec(resultSet.getString(7));
                syntheses.add(synthesis);
            }
            
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return (Synthesis[])syntheses.toArray( new Synthesis[0] );   
    }
    
    /**
     * All syntheses of one session, newest start first; request_id is read from each row because
     * it varies within a session.
     */
    public Synthesis[] getSyntheses( String _session )
    {
        CPrint( "getSessionSyntheses" );        
        Vector syntheses = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.prepareStatement
                (
                    "SELECT request_id, text, ssml, start_time, end_time, completion_code, filename, codec FROM synthesis WHERE session = ? ORDER BY start_time DESC" 
                );
            
            statement.setString( 1, _session );

            ResultSet resultSet = statement.executeQuery();
            
            while ( resultSet.next() )
            {
                Synthesis synthesis = new Synthesis(_session, resultSet.getInt(1));
                synthesis.setText( resultSet.getString( 2 ));
                synthesis.setSSML(resultSet.getString( 3 ));
                synthesis.setStartTime(resultSet.getTimestamp(4));
                synthesis.setEndTime(resultSet.getTimestamp(5));
                synthesis.setCompletionCode(resultSet.getString(6));
                synthesis.setFilename(resultSet.getString(7));
                synthesis.setCodec(resultSet.getString(8));
                syntheses.add(synthesis);
            }
            
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return (Synthesis[])syntheses.toArray( new Synthesis[0] );   
    }
    
    /**
     * Syntheses of all sessions, ordered by start time ascending, the opposite order to the two
     * per-session queries above.
     */
    public Synthesis[] getSyntheses()
    {
        CPrint( "getSyntheses" );
        Vector syntheses = new Vector();
        
        try
        {
            Statement statement = mrcpConnection.createStatement();
            
            ResultSet resultSet = statement.executeQuery
                (
                    "SELECT session, request_id, text, ssml, start_time, end_time, completion_code, filename, codec FROM synthesis ORDER BY start_time"
                 );
            
            while ( resultSet.next() )
            {
                Synthesis synthesis = new Synthesis(resultSet.getString(1), resultSet.getInt(2));
                synthesis.setText( resultSet.getString( 3 ));
                synthesis.setSSML(resultSet.getString(4));
                synthesis.setStartTime(resultSet.getTimestamp(5));
                synthesis.setEndTime(resultSet.getTimestamp(6));
                synthesis.setCompletionCode(resultSet.getString(7));
                synthesis.setFilename(resultSet.getString(8));
                synthesis.setCodec(resultSet.getString(9));
                syntheses.add(synthesis);
            }
            
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return (Synthesis[])syntheses.toArray( new Synthesis[0] );   
    }
    
    /**
     * Creates a CACHED table, the HSQLDB table type stored on disk with only part of its rows held
     * in memory. A failure whose message contains "Table already exists" is treated as normal; any
     * other failure is printed and createTables still attempts the next table.
     */
    private void createTable( String _tableName, String _tableDefinition )
    {
        CPrint( "createTable " + _tableName );
        CPrint( _tableDefinition );
        try
        {
            Statement statement = mrcpConnection.createStatement();
            // The name and definition are joined into the statement text as given; createTables
            // passes only fixed strings.
            statement.executeUpdate( "create cached table " + _tableName + " " + _tableDefinition );
            statement.close();
        }
        catch ( SQLException e )
        {
            // an already existing table is not an error
            if ( e.getMessage().indexOf( "Table already exists" ) < 0 )
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Runs a complete CREATE INDEX statement; as with createTable, an error is silenced only when
     * its message contains "Index already exists".
     */
    private void createIndex( String _indexDefinition )
    {
        CPrint( "createIndex " + _indexDefinition );
        try
        {
            Statement statement = mrcpConnection.createStatement();
            statement.executeUpdate( _indexDefinition );
            statement.close();
        }
        catch ( SQLException e )
        {
            // an already existing index is not an error
            if ( e.getMessage().indexOf( "Index already exists" ) < 0 )
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Drops the two indexes first, then the tables with children before parents:
     * recognition_result, recognition_complete and grammars_per_recognition point at recognition,
     * and recognition points at session, so reversing the order would let the foreign keys block
     * the drops.
     */
    private void dropTables()
    {
        dropIndex( "session_ind_1"  );
        dropIndex( "grammar_ind_1" );
        
        dropTable( "exception" );
        dropTable( "recognition_result" );
        dropTable( "recognition_complete" );
        dropTable( "grammars_per_recognition" );
        dropTable( "recognition" );
        dropTable( "grammar" );
        dropTable( "parameters" );
        dropTable( "session" );
        dropTable ("packages");
    }
    
    /**
     * Any failure, including a table that does not exist, is printed and the caller continues with
     * the next drop.
     */
    private void dropTable( String _tableName )
    {
        CPrint( "dropTable " + _tableName );
        try
        {
            Statement statement = mrcpConnection.createStatement();
            statement.executeUpdate( "DROP TABLE " + _tableName  );
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as dropTable for an index name; a missing index is printed and the caller carries on.
     */
    private void dropIndex( String _indexName )
    {
        CPrint( "dropIndex " + _indexName );
        try
        {
            Statement statement = mrcpConnection.createStatement();
            statement.executeUpdate( "DROP INDEX " + _indexName  );
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the session with this id, or null when no row exists or the query fails;
     * createOrUpdateSession relies on that null to choose an insert. gender and completed are read
     * with getInt, so SQL NULL in either comes back as 0.
     */
    public MrcpSession getSession( String _sessionID )
    {
        CPrint( "getSession " + _sessionID );
        
        MrcpSession session = null;
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "getSessionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT start_time, end_time, gender, completed, last_utterance FROM session WHERE id =  ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getSessionStatement",
                        statement
                     );
            }
            
            statement.setString( 1, _sessionID );
            
            CPrint( statement.toString() );
            
            ResultSet resultSet = statement.executeQuery();
            
            // id is the primary key, so at most one row can match and a single next() is enough.
            if ( resultSet.next() )
            {
                session = new MrcpSession(daoId);
                session.setId( _sessionID );
                session.setStartTime( resultSet.getTimestamp( 1 ));
                session.setEndTime( resultSet.getTimestamp( 2 ));
                session.setGender(resultSet.getInt(3));
                session.setcompleteCode(resultSet.getInt(4));
                session.setLastUtterance(resultSet.getString(5));
            }
            resultSet.close();
        } // try
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return session;
    }
    
    /**
     * Returns the sessions whose start time lies in the given range, oldest first. The statement
     * is prepared for each call and closed afterwards rather than saved on the connection.
     */
    public MrcpSession[] getSessions( Date _fromDate, Date _toDate )
    {
        CPrint( "getSessions " + _fromDate + " " + _toDate );
        
        Vector sessions = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.prepareStatement 
                (
                    "SELECT id, start_time, end_time, gender, completed, last_utterance FROM session ORDER BY start_time" 
                );
            CPrint( statement.toString() );
            
            ResultSet resultSet = statement.executeQuery();
            
            while ( resultSet.next() )
            {
                MrcpSession session = new MrcpSession(daoId);
                session.setId( resultSet.getString( 1 ));
                session.setStartTime( resultSet.getTimestamp( 2 ));
                session.setEndTime( resultSet.getTimestamp( 3 ));
                session.setGender(resultSet.getInt(4));
                session.setcompleteCode(resultSet.getInt(5));
                session.setLastUtterance(resultSet.getString(6));
                // All sessions are read and filtered here rather than in SQL. Both bounds are
                // inclusive: with from 10:00 and to 11:00, a session starting at exactly 11:00 is
                // returned (compareTo, since a Timestamp never equals a plain Date bound). The
                // start-time ordering of the query carries over to the result.
                if (
                        ( session.getStartTime().after( _fromDate ) || session.getStartTime().compareTo( _fromDate ) == 0 )
                        &&
                        ( session.getStartTime().before( _toDate ) || session.getStartTime().compareTo( _toDate ) == 0 )
                    )
                {
                    sessions.add( session );
                }
            }
            
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (MrcpSession[])sessions.toArray( new MrcpSession[0] );
        
    }
    
    /**
     * Every stored session, oldest start first; an empty table gives a zero-length array.
     */
    public MrcpSession[] getSessions()
    {
        CPrint( "getSessions" );

    	Vector sessions = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.prepareStatement 
                (
                    "SELECT id, start_time, end_time, gender, completed, last_utterance FROM session ORDER BY start_time" 
                 );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while ( resultSet.next() )
            {
                MrcpSession session = new MrcpSession(daoId);
                session.setId( resultSet.getString( 1 ));
                session.setStartTime( resultSet.getTimestamp( 2 ));
                session.setEndTime( resultSet.getTimestamp( 3 ));
                session.setGender(resultSet.getInt(4));
                session.setcompleteCode(resultSet.getInt(5));
                session.setLastUtterance(resultSet.getString(6));
                sessions.add( session );
            }
            resultSet.close();
            statement.close();            
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return (MrcpSession[])sessions.toArray( new MrcpSession[0] );
    }
    
    /**
     * Inserts a new session row; it is private, and createOrUpdateSession decides when a row is
     * missing. Unlike updateSession, no listener is told about the new session, and a duplicate id
     * breaks the primary key and is printed.
     */
    private synchronized void createSession( MrcpSession _session )
    {
        CPrint( "createSession" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "createSessionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    ( 
                       "INSERT INTO session ( id, start_time, end_time, gender, completed, last_utterance ) VALUES ( ?, ?, ?, ?, ?, ? )" 
                      );
                
                mrcpConnection.savePreparedStatement
                    ( 
                        "createSessionStatement", 
                        statement 
                      );
            }
            
            statement.setString( 1, _session.getId() );
            // These getTime calls are where a null start or end date fails: the
            // NullPointerException is not a SQLException, so it escapes the method.
            statement.setTimestamp( 2, new Timestamp( _session.getStartTime().getTime() ) );
            statement.setTimestamp( 3, new Timestamp( _session.getEndTime().getTime() ) );
            statement.setInt(4, _session.getGender());
            statement.setInt(5, _session.getcompleteCode());
            statement.setString(6, _session.getLastUtterance());

            CPrint( statement.toString() );

            statement.executeUpdate();
        }
        catch( SQLException _e )
        {
            _e.printStackTrace();
        }
    }
    
    /**
     * Overwrites start time, end time, gender, completed code and last utterance of the row with
     * the session's id. Both dates must be set, as in createSession. Listeners are notified only
     * when executeUpdate returns normally, even if no row matched; a SQL error skips them.
     */
    public synchronized void updateSession( MrcpSession _session ) {
        
    	CPrint( "updateSession" );
        
    	try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "updateSessionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    ( 
                        "UPDATE session SET start_time = ?, end_time = ?, gender = ?, completed =?, last_utterance = ? " +
                        "WHERE id = ?" 
                      );
                
                mrcpConnection.savePreparedStatement
                    ( 
                        "updateSessionStatement", 
                        statement 
                      );
            }
            
            statement.setTimestamp( 1, new Timestamp( _session.getStartTime().getTime() ) );
            statement.setTimestamp( 2, new Timestamp( _session.getEndTime().getTime() ) );
            statement.setInt( 3, _session.getGender());
            statement.setInt( 4, _session.getcompleteCode());
            statement.setString(5, _session.getLastUtterance());

            statement.setString( 6, _session.getId() );
           
            CPrint( statement.toString() );
            statement.executeUpdate();

            this.notifySessionChangedListeners( _session );
        }
        
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Records activity for a session: an unknown id gets a row whose start and end are both the
     * given time, while a known id only moves its end time. Example: a call at 10:00 and another
     * at 10:05 for one id leave start 10:00 and end 10:05. Being synchronized, the read and the
     * write are not interleaved with another synchronized call on this DAO.
     */
    public synchronized void createOrUpdateSession(String _id, Date _endTime ) {
        
        CPrint( "createOrUpdateSession " + _id + " " + _endTime );
        
        MrcpSession session = getSession( _id );
        if ( session == null )
        {
            session = new MrcpSession(daoId);
            session.setId( _id );
            session.setStartTime( _endTime );
            session.setEndTime( _endTime );
            createSession(session);
        }
        else
        {
            session.setEndTime( _endTime );
            updateSession(session);
        }
    }
    
    
    /**
     * COUNT(*) returns exactly one row, so next() is not checked; on an error the count stays 0.
     */
    public synchronized int getSessionCount()
    {
        int count = 0;
        
        try
        {
            Statement statement = mrcpConnection.createStatement();
            ResultSet resultSet = statement.executeQuery( "SELECT count(*) from session" );
            resultSet.next();
            count = resultSet.getInt( 1 );
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getSessionCount returned " + count );
        return count;
    }
    
    /**
     * Oldest session start time. MIN over an empty table returns one row holding NULL, so an empty
     * database reports the current time instead; if the query itself fails, the fallback inside
     * the try is skipped and null is returned.
     */
    public Date getEarliestStartTime()
    {
        CPrint( "getEarliestStartTime" );
        
        Date earliestStartTime = null;
        
        try
        {
            Statement statement = mrcpConnection.createStatement();
            ResultSet resultSet = statement.executeQuery( "SELECT MIN( start_time ) FROM session" );
            if ( resultSet.next() )
            {
                earliestStartTime = resultSet.getTimestamp( 1 );
            }
            if ( earliestStartTime == null )
            {
                earliestStartTime = new Date();
            }
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getEarliestStartTime returned " + earliestStartTime );
        return earliestStartTime;
    }
    
    /**
     * Newest session start time, with the same fallbacks as getEarliestStartTime: the current time
     * for an empty table, null when the query fails.
     */
    public Date getLatestStartTime()
    {
        CPrint( "getLatestStartTime" );
        
        Date latestStartTime = null;
        
        try
        {
            Statement statement = mrcpConnection.createStatement();
            ResultSet resultSet = statement.executeQuery( "SELECT MAX( start_time ) FROM session" );
            if ( resultSet.next() )
            {
                latestStartTime = resultSet.getTimestamp( 1 );
            }
            if ( latestStartTime == null )
            {
                latestStartTime = new Date();
            }
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getLatestStartTime returned " + latestStartTime );
        return latestStartTime;
    }
    
    /**
     * Inserts the recognizer settings for one turn, each value bound as text into its fixed-width
     * column. Errors, a second row for the same session and turn among them, are dropped without
     * printing, so a caller cannot tell whether the row was stored.
     */
    public void createParameters( Parameters _parameters )
    {
        CPrint( "createParameters" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "createParametersStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    ( 
                       "INSERT INTO parameters ( session, turn, sensitivityLevel, speedVsAccuracy, " +
                       "speechCompleteTimeout, speechIncompleteTimeout, recognitionTimeout, " +
                       "dtmfTermTimeout, nBestListLength, confidenceThreshold, noInputTimeout, " +
                       "dtmfInterdigitTimeout, dtmfTermChar, loggingTag ) " +
                       " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" 
                      );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "createParametersStatement", 
                        statement 
                      );
            }
            CPrint( statement.toString() );

            statement.setString( 1, _parameters.getSession() );
            statement.setInt( 2, _parameters.getTurn() );
            statement.setString( 3, _parameters.getSensitivityLevel() );
            statement.setString( 4, _parameters.getSpeedVsAccuracy() );
            statement.setString( 5, _parameters.getSpeechCompleteTimeout() );
            statement.setString( 6, _parameters.getSpeechIncompleteTimeout() );
            statement.setString( 7, _parameters.getRecognitionTimeout() );
            statement.setString( 8, _parameters.getDtmfTermTimeout() );
            statement.setString( 9, _parameters.getNBestListLength() );
            statement.setString( 10, _parameters.getConfidenceThreshold() );
            statement.setString( 11, _parameters.getNoInputTimeout() );
            statement.setString( 12, _parameters.getDtmfInterdigitTimeout() );
            statement.setString( 13, _parameters.getDtmfTermChar() );
            statement.setString( 14, _parameters.getLoggingTag() );

            CPrint( statement.toString() );
            statement.executeUpdate();
            
        }
        catch( SQLException e )
        {
        }
    }
    
    /**
     * Returns a Parameters object carrying the requested session and turn in every case; when no
     * row matches or the query fails, the other fields stay as a new Parameters object has them.
     */
    public Parameters getParameters( String _session, int _turn )
    {
        CPrint( "getParameters " + _session + " " + _turn );
        
        // The object is built before the query so that session and turn are set even when nothing
        // is found.
        Parameters parameters = new Parameters();
        parameters.setSession( _session );
        parameters.setTurn( _turn );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getParametersStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT sensitivityLevel, speedVsAccuracy, speechCompleteTimeout, " +
                        "speechIncompleteTimeout, recognitionTimeout, dtmfTermTimeout, nBestListLength, " +
                        "confidenceThreshold, noInputTimeout, dtmfInterdigitTimeout, dtmfTermChar, " +
                        "loggingTag FROM parameters WHERE session = ? AND turn = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getParametersStatement",
                        statement
                     );
            }
            
            statement.setString( 1, _session );
            statement.setInt( 2, _turn );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            if ( resultSet.next() )
            {
                parameters.setSensitivityLevel( resultSet.getString( 1 ));
                parameters.setSpeedVsAccuracy( resultSet.getString( 2 ));
                parameters.setSpeechCompleteTimeout( resultSet.getString( 3 ));
                parameters.setSpeechIncompleteTimeout( resultSet.getString( 4 ));
                parameters.setRecognitionTimeout( resultSet.getString( 5 ));
                parameters.setDtmfTermTimeout( resultSet.getString( 6 ));
                parameters.setNBestListLength( resultSet.getString( 7 ));
                parameters.setConfidenceThreshold( resultSet.getString( 8 ));
                parameters.setNoInputTimeout( resultSet.getString( 9 ));
                parameters.setDtmfInterdigitTimeout( resultSet.getString( 10 ));
                parameters.setDtmfTermChar( resultSet.getString( 11 ));
                parameters.setLoggingTag( resultSet.getString( 12 ));
            }
            
            resultSet.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getParamters returned " + parameters.toString() );
        return parameters;
    }
    
    /**
     * Every grammar row of every session, with no order requested; each object gets its session
     * from the row.
     */
    public Grammar[] getGrammars()
    {
        CPrint( "getGrammars" );
        
        Vector grammars = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getGrammarsStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT session, id, language, detail FROM grammar"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getGrammarsStatement",
                        statement
                     );
            }
            
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while( resultSet.next() )
            {
                Grammar grammar = new Grammar();
                grammar.setSession( resultSet.getString( 1 ));
                grammar.setId( resultSet.getString( 2 ));
                grammar.setLanguage( resultSet.getString( 3 ));
                grammar.setDetail( resultSet.getString( 4 ));
                grammars.add( grammar );
            } // while
            
            resultSet.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        CPrint( "getGrammars returned " + (Grammar[])(grammars.toArray( new Grammar[0] ))  );
        return (Grammar[])(grammars.toArray( new Grammar[0] ));
    }
    
    /**
     * Each distinct grammar text across all sessions, so a grammar stored in several sessions
     * appears once. Its saved statement name differs from the one in getGrammars because the SQL
     * differs.
     */
    public String[] getUniqueGrammarDetails()
    {
        CPrint( "getUniqueGrammarDetails" );
        
        Vector rv = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getGrammarsStatement_1"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT DISTINCT detail FROM grammar"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getGrammarsStatement_1",
                        statement
                     );
            }
            
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while( resultSet.next() )
            {
                rv.add( resultSet.getString( 1 ));
            } // while
            
            resultSet.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (String[])(rv.toArray( new String[0] ));
    }
    
    /**
     * Distinct grammar texts stored for one session; a session with no grammars gives a
     * zero-length array.
     */
    public String[] getUniqueGrammarDetailsForSession(String _session)
    {
        CPrint( "getUniqueGrammarDetailsForSession" );
        
        Vector rv = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getUniqueGrammarDetailsForSession"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT DISTINCT detail FROM grammar WHERE session = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getUniqueGrammarDetailsForSession",
                        statement
                     );
            }
            statement.setString(1, _session);
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while( resultSet.next() )
            {
                rv.add( resultSet.getString( 1 ));
            } // while
            
            resultSet.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (String[])(rv.toArray( new String[0] ));
    }

    
    
    /**
     * Inserts one grammar row; private, and reached through createOrUpdateGrammar. A detail longer
     * than the 5000-character column is cut to its first 5000 characters, so a 6200-character
     * grammar is stored as characters 0 to 4999. A null detail throws NullPointerException at the
     * length check, which is not caught here.
     */
    private void createGrammar( Grammar _grammar )
    {
        CPrint( "createGrammar" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "createGrammarStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    ( 
                       "INSERT INTO grammar ( session, id, language, detail ) VALUES ( ?, ?, ?, ? )" 
                      );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "createGrammarStatement", 
                        statement 
                      );
            }
            
            String detail = _grammar.getDetail();
            if ( detail.length() > 5000 )
            {
                detail = detail.substring( 0, 5000 );
            }
            // A second grammar with the same session and id breaks the primary key; the error is
            // printed.
            statement.setString( 1, _grammar.getSession() );
            statement.setString( 2, _grammar.getId() );
            statement.setString( 3, _grammar.getLanguage() );
            statement.setString( 4, detail );
            
            CPrint( statement.toString() );
            statement.executeUpdate();
        }
        
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores a grammar only when no row exists for this session and id. An existing row is left as
     * it is: the given language and contents are not written.
     */
    public synchronized void createOrUpdateGrammar 
        ( 
            String _session, 
            String _id, 
            String _language, 
            String _contents
          )
    {
        CPrint( "createOrUpdateGrammar" );
        
        Grammar grammar = getGrammar( _session, _id );
        if ( grammar == null )
        {
            grammar = new Grammar();
            grammar.setId( _id );
            grammar.setSession( _session );
            grammar.setLanguage( _language );
            grammar.setDetail( _contents );
            
            createGrammar( grammar );
        }
    }
    
    /**
     * Returns the grammar with this session and id, or null when there is none or the query fails.
     * The returned object carries id, language and detail, but its session is not set.
     */
    public synchronized Grammar getGrammar( String _session, String _id )
    {
        CPrint( "getGrammar" );
        
        Grammar grammar = null;
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getGrammarStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT language, detail FROM grammar WHERE session = ? AND id = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    ( 
                        "getGrammarStatement", 
                        statement 
                      );
            }
            
            statement.setString( 1, _session );
            statement.setString( 2, _id );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            if ( resultSet.next() )
            {
                grammar = new Grammar();
                grammar.setId( _id );
                grammar.setLanguage( resultSet.getString( 1 ));
                grammar.setDetail( resultSet.getString( 2 ));
            } // if
            resultSet.close();
        } // try
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return grammar;
    }
    
    /**
     * Grammars attached to one turn through grammars_per_recognition, joined to grammar within the
     * same session; the session field is filled from the argument.
     */
    public synchronized Grammar[] getGrammarsForRecognition( String _session, int _turn )
    {
        CPrint( "getGrammarsForRecognition " + _session + " " + _turn );
        
        Vector grammars = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getGrammarsForRecognition"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT a.id, a.language, a.detail " +
                        "FROM grammar a, grammars_per_recognition b " +
                        "WHERE b.session = ? AND b.turn = ? AND b.session = a.session AND a.id = b.grammar"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getGrammarsForRecognition", 
                        statement
                      );
            }
            
            statement.setString( 1, _session );
            statement.setInt( 2, _turn );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while( resultSet.next() )
            {
                Grammar grammar = new Grammar();
                grammar.setSession( _session );
                grammar.setId( resultSet.getString( 1 ));
                grammar.setLanguage( resultSet.getString( 2 ));
                grammar.setDetail( resultSet.getString( 3 ));
                grammars.add( grammar );
            } // while
            resultSet.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (Grammar[])grammars.toArray( new Grammar[0] );
    }
    
    /**
     * All grammars stored for one session; the statement is prepared and closed per call, and the
     * session field of the returned grammars is not set.
     */
    public synchronized Grammar[] getGrammarsForSession( String _session )
    {
        CPrint( "getGrammarsForSession " + _session );
        
        Vector grammars = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.prepareStatement
                (
                    "SELECT id, language, detail " +
                    "FROM grammar " +
                    "WHERE session = ?"
                 );
            
            statement.setString( 1, _session );
            
            CPrint( statement.toString() );
            
            ResultSet resultSet = statement.executeQuery();
            
            while( resultSet.next() )
            {
                Grammar grammar = new Grammar();
                grammar.setId( resultSet.getString( 1 ));
                grammar.setLanguage( resultSet.getString( 2 ));
                grammar.setDetail( resultSet.getString( 3 ));
                grammars.add( grammar );
            } // while

            resultSet.close();
            statement.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (Grammar[])grammars.toArray( new Grammar[0] );
    }
    

    /**
     * Number of grammar rows across all sessions; 0 on an error.
     */
    public synchronized int getGrammarCount()
    {
        int count = 0;
        
        try
        {
            Statement statement = mrcpConnection.createStatement();
            ResultSet resultSet = statement.executeQuery( "SELECT count(*) from grammar" );
            resultSet.next();
            count = resultSet.getInt( 1 );
            resultSet.close();
            statement.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getGrammarCount returned " + count );
        return count;
    }
    

    /**
     * Counts turns, across all sessions, whose highest-confidence result used a grammar with the
     * given detail text. Results with no grammar, or whose grammar has no row in that session,
     * drop out of the join and are not considered.
     */
    public int getRecognitionCountForGrammar( String _grammar )
    {
        CPrint( "getRecognitionCountForGrammar" + _grammar);
        
        int count = 0;
        
        try
        {
            // Counts are cached per grammar detail string. Once stored, the cached value is
            // returned on later calls until addRecognitionResult adds a result and clears the cache.
            Integer result = (Integer)recoCounts.get( _grammar );
            // Only on a cache miss is the whole recognition_result table scanned.
            if ( result == null )
            {
                // Starting from an empty session and turn -1 makes the first row open a new group
                // unless it has exactly both of those values.
                String session = "";
                int turn = -1;
                String detail = "";
                int confidence = -1;

                // Sorting by session, turn and confidence descending puts each turn's best result
                // first; the loop only looks at that first row of every (session, turn) group.
                String queryString =
                    "SELECT r.session, r.turn, g.detail, r.confidence " +
                    "FROM recognition_result r, grammar g " +
                    "WHERE r.session = g.session AND r.grammar = g.id " +
                    "ORDER BY r.session ASC, r.turn ASC, r.confidence DESC"; 
                    
                Statement stat = mrcpConnection.createStatement();
                
                ResultSet resultSet = stat.executeQuery( queryString );
                while ( resultSet.next() )
                {
                    String lastSession = session;
                    int lastTurn = turn;
                    
                    session = resultSet.getString( 1 );
                    turn = resultSet.getInt( 2 );
                    detail = resultSet.getString( 3 );
                    confidence = resultSet.getInt( 4 );
                    // Example: turn 1 has results at confidence 80 with grammar A and 60 with
                    // grammar B, and turn 2 has 70 with grammar B. The loop sees turn 1's A row
                    // and turn 2's B row first, so the count is 1 for A and 1 for B; turn 1's B
                    // row is skipped.
                    if ( !lastSession.equals( session ) || lastTurn != turn )
                    {
                        if ( _grammar.equals( detail ) )
                        {
                            count++;
                        } // if
                    } // if
                } // while
                
                resultSet.close();
                stat.close();
                // The count is cached even when it is 0, and stays until addRecognitionResult
                // clears the cache.
                recoCounts.put( _grammar, new Integer( count ));
            } // if
            else
            {
                count = result.intValue();
            }
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getRecognitionCountForGrammar returned " + count );
        return count;
    }
    
    /**
     * Same first-row-per-turn count as the one-argument version, limited to one session and never
     * cached, so it reflects the rows as they are at the call.
     */
    public int getRecognitionCountForGrammar( String _grammar, String _session )
    {
        CPrint( "getRecognitionCountForGrammar " + _grammar + " " + _session  );
        
        int count = 0;
        
        try
        {
            int turn = -1;
            String detail = "";
            int confidence = -1;
            
            PreparedStatement statement = mrcpConnection.prepareStatement
                (
                    "SELECT r.turn, g.detail, r.confidence " +
                    "FROM recognition_result r, grammar g " +
                    "WHERE r.session = g.session AND r.session = ? AND r.grammar = g.id " +
                    "ORDER BY r.turn ASC, r.confidence DESC"
                 );
            
            statement.setString( 1, _session );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while ( resultSet.next() )
            {
                int last_turn = turn;
                
                turn = resultSet.getInt( 1 );
                detail = resultSet.getString( 2 );
                confidence = resultSet.getInt( 3 );
                // With the session fixed, a change of turn alone starts a new group; last_turn
                // advances on every row whether or not it matches, so a lower-confidence row of
                // the same turn never counts.
                if ( last_turn != turn && _grammar.equals( detail ) )
                {
                    count++;
                } // if
            } // while

            resultSet.close();
            statement.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        CPrint( "getRecognitionCountForGrammar returned " + count );
        return count;
    }
    
    /**
     * Sessions that stored a grammar whose detail equals the given text exactly. Stored details
     * are cut to 5000 characters, so a longer text has to be passed in its cut form to match.
     */
    public String[] getSessionIdsForGrammar( String _detail )
    {
        CPrint( "getSessionIdsForGrammar" );
        
        Vector ids = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getSessionIdsForGrammar"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT DISTINCT session FROM grammar WHERE detail = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getSessionIdsForGrammar",
                        statement
                      );
            }
            
            statement.setString( 1, _detail );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();

            while ( resultSet.next() )
            {
                ids.add( resultSet.getString( 1 ));
            } // while
            
            resultSet.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (String[])ids.toArray( new String[0] );
    }
    
    /**
     * Highest turn number recorded in recognition for a session. MAX over no rows returns NULL,
     * which getInt turns into 0, so a session without recognitions reports 0; an error also gives
     * 0.
     */
    public synchronized int getLastTurnForSession( String _session )
    {
        CPrint( "getLastTurnForSession");

        int rv = 0;
        try {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getLastTurnForSessionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT MAX( turn ) FROM recognition WHERE session = ?"
                       );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "getLastTurnForSessionStatement", 
                        statement 
                      );
            }
            
            statement.setString( 1, _session );
            CPrint( statement.toString() );

            ResultSet 
            resultSet = statement.executeQuery();
            // MAX returns one row even when nothing matches, so next() is not checked.
            resultSet.next();
            rv = resultSet.getInt( 1 );
            resultSet.close();
        } // try
        catch( SQLException _e )
        {
            _e.printStackTrace();
        }

        return rv;
    } // getLastTurnForSession
    
    /**
     * Inserts a recognition turn. The session row has to exist first because of the foreign key,
     * and the start time must be set: a null start time throws NullPointerException, which is not
     * caught here.
     */
    private synchronized void createRecognition( Recognition _recognition )
    {
        CPrint( "createRecognition" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "createRecognitionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "INSERT INTO recognition ( session, turn, language, start_time, content_id, transcription, in_grammar, accuracy ) " +
                        "VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )" 
                       );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "createRecognitionStatement", 
                        statement 
                      );
            }
            
            statement.setString( 1, _recognition.getSession() );
            statement.setInt( 2, _recognition.getTurn() );
            statement.setString( 3, _recognition.getLanguage() );
            statement.setTimestamp( 4, new Timestamp( _recognition.getStart_time().getTime() ) );
            statement.setString( 5, _recognition.getContentId() );
            statement.setString( 6, _recognition.getTranscription() );
            statement.setInt( 7, _recognition.getInGrammar() );
            statement.setInt( 8, _recognition.getAccuracy() );
            
            CPrint( statement.toString() );
            statement.executeUpdate();
        }
        
        catch( SQLException e )
        {
            e.printStackTrace();
        }       
    }
    
    /**
     * Updates only language, start time and content id of an existing turn; transcription,
     * in_grammar and accuracy are left to saveTranscription, saveAccuracy and saveInGrammar.
     */
    private synchronized void updateRecognition( Recognition _recognition )  {
        
        CPrint( "updateRecognition" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "updateRecognitionDetailsStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement ( 
                        "UPDATE recognition SET language = ?, start_time = ?, content_id = ? WHERE session = ? AND turn = ?" 
                   );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "updateRecognitionDetailsStatement", 
                        statement 
                      );
            }

            statement.setString( 1, _recognition.getLanguage() );
            statement.setTimestamp( 2, new Timestamp( _recognition.getStart_time().getTime() ) );
            statement.setString( 3, _recognition.getContentId() );
            statement.setString( 4, _recognition.getSession() );
            statement.setInt( 5, _recognition.getTurn() );
            
            CPrint( statement.toString() );
            statement.executeUpdate();
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Inserts the turn when getRecognition finds no row for its session and turn, otherwise runs
     * the partial update, so a repeated call never changes a stored transcription or score.
     */
    public synchronized void 
    createOrUpdateRecognition( Recognition _recognition )
    {
        CPrint( "createOrUpdateRecognition" );
        
        Recognition recognition = getRecognition( _recognition.getSession(), _recognition.getTurn() );
        
        if ( recognition == null )
        {
            createRecognition( _recognition );
        }
        
        else
        {
            updateRecognition( _recognition );
        }
    }
    
    /**
     * Returns the turn for this session and turn number, or null when it is missing or the query
     * fails. content_id is not selected, so the returned object has no content id; NULL in_grammar
     * or accuracy come back as 0.
     */
    public synchronized Recognition getRecognition( String _session, int _turn )
    {
        CPrint( "getRecognition" );
        
        Recognition recognition = null;
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement 
                (
                    "getRecognitionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT language, start_time, transcription, in_grammar, accuracy  FROM recognition " +
                        "WHERE session = ? AND turn = ?"
                     );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "getRecognitionStatement", 
                        statement 
                       );
            }
            
            statement.setString( 1, _session );
            statement.setInt( 2, _turn );
            CPrint( statement.toString() );
            ResultSet resultSet = statement.executeQuery();
            if ( resultSet.next() )
            {
                recognition = new Recognition();
                recognition.setSession( _session );
                recognition.setTurn( _turn );
                recognition.setLanguage( resultSet.getString( 1 ));
                recognition.setStart_time( resultSet.getTimestamp( 2 ));
                recognition.setTranscription( resultSet.getString( 3 ));
                recognition.setInGrammar( resultSet.getInt( 4 ));
                recognition.setAccuracy( resultSet.getInt( 5 ));
            }
            
            resultSet.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return recognition;
    }
    
    /**
     * Stores a new transcription and resets in_grammar and accuracy to 0, so any earlier scoring
     * of the turn is cleared. The session is re-read and sent to listeners after the try, so they
     * are told even when the update failed, and receive null when the session row is gone.
     */
    public synchronized void saveTranscription( Recognition _recognition ) {
        CPrint( "saveTranscription " + _recognition.getTranscription() );
        try
        {
            // The name "updateRecognitionStatement" is shared with the other saveTranscription and
            // with updateTranscription; all three prepare the same SQL and have to keep doing so,
            // since whichever runs first decides the saved statement.
            PreparedStatement statement = mrcpConnection.getPreparedStatement( "updateRecognitionStatement" );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement( "UPDATE recognition " + 
                        "SET transcription  = ?, in_grammar  = ?, accuracy = ? " + 
                        "WHERE session = ? AND turn = ?" 
                   );
                
                mrcpConnection.savePreparedStatement
                    (
                        "updateRecognitionStatement",
                        statement
                     );
            }

            statement.setString( 1, _recognition.getTranscription() );
            // Fixed zeros rather than values from the recognition: in_grammar and accuracy are
            // reset, not copied.
            statement.setInt( 2, 0 );
            statement.setInt( 3, 0 );
            statement.setString( 4, _recognition.getSession() );
            statement.setInt( 5, _recognition.getTurn() );
            CPrint( statement.toString() );
            statement.executeUpdate();
        } // try
        catch ( SQLException e )
        {
            e.printStackTrace();
        } // catch
        MrcpSession session = getSession( _recognition.getSession() );
        notifySessionChangedListeners( session );
    }
    
    /**
     * Same update as saveTranscription(Recognition), with the turn taken from the completion's
     * recognition; afterwards both session and completion listeners are notified, again whether or
     * not the update succeeded.
     */
    public synchronized void saveTranscription( RecognitionComplete _recoComplete  )
    {
        CPrint( "saveTranscription " );
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "updateRecognitionStatement"
                 );

            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "UPDATE recognition " +
                        "SET transcription  = ?, in_grammar  = ?, accuracy = ? " +
                        "WHERE session = ? AND turn = ?"
                      );

                mrcpConnection.savePreparedStatement
                    (
                        "updateRecognitionStatement",
                        statement
                     );
		        }

            statement.setString( 1, _recoComplete.getRecognition().getTranscription() );
            statement.setInt( 2, 0 );
            statement.setInt( 3, 0 );
            statement.setString( 4, _recoComplete.getRecognition().getSession() );
            statement.setInt( 5, _recoComplete.getRecognition().getTurn() );           
            CPrint( statement.toString() );
            statement.executeUpdate();
		} // try
        catch ( SQLException e )
        {
            e.printStackTrace();
        } // catch
        
        // notify the in-memory listeners of the change
        MrcpSession session = getSession(_recoComplete.getRecognition().getSession());
        notifySessionChangedListeners( session );
        notifyRecoCompleteChangedListeners( _recoComplete );
       
    }
    
    /**
     * Counts rows in recognition_complete, not in recognition, so turns that never got a
     * completion record are left out.
     */
    public synchronized int getRecognitionCount()
        {
            CPrint( "getRecognitionCount" );
            int count = 0;
    
            try {
            
                Statement statement = mrcpConnection.createStatement();
                ResultSet resultSet = statement.executeQuery( "SELECT count(*) from recognition_complete" );
                resultSet.next();
                count = resultSet.getInt( 1 );
                resultSet.close();
                statement.close();
            }
        
            catch ( SQLException e ) {
                e.printStackTrace();
            }
            return count;
        }
    
        
    /**
     * Completion records for one session; a session with none, or an unknown id, gives 0.
     */
    public synchronized int getRecognitionCountForSession( String _session )
    {
        CPrint( "getRecognitionCountForSession for Session " + _session );
        int count = 0;
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getRecognitionCountForSessionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT count(*) from recognition_complete WHERE session = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getRecognitionCountForSessionStatement",
                        statement
                      );            	
            }
            
            statement.setString( 1, _session );
            CPrint( statement.toString() );
            ResultSet resultSet = statement.executeQuery();
            resultSet.next();
            count = resultSet.getInt( 1 );            
            resultSet.close();                
        }
        catch ( SQLException e )
            {
            	e.printStackTrace();
            }
        return count;
   }
    
    /**
     * Turns of one session with only turn, language and start time filled in; session,
     * transcription and scores are not set on the returned objects, and no order is requested.
     */
    public Recognition[] getRecognitions( String _session )
    {
        CPrint( "getRecognitions " + _session );
        
        Vector recognitions = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getRecognitionsStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "SELECT turn, language, start_time from recognition WHERE session = ?"
                      );
                
                mrcpConnection.savePreparedStatement 
                    ( 
                        "getRecognitionsStatement",
                        statement
                     );
            }
            
            statement.setString( 1, _session );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            while ( resultSet.next() )
            {
                Recognition recognition = new Recognition();
                recognition.setTurn( resultSet.getInt( 1 ));
                recognition.setLanguage( resultSet.getString( 2 ));
                recognition.setStart_time( resultSet.getTimestamp( 3 ));
                recognitions.add( recognition );
            }
            
            resultSet.close();
        }
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (Recognition[])recognitions.toArray( new Recognition[0] );
    }
    
    /**
     * Links a grammar to a turn, first making sure the grammar row exists in the turn's session so
     * the link's foreign key holds. A new grammar gets no language and a detail equal to its id,
     * or "session:" plus the recognition's content id when one is set: id "g1" with content id
     * "c7" stores detail "session:c7".
     */
    public synchronized void addGrammarToRecognition( Recognition _recognition, String _id )
    {
        CPrint( "addGrammarToRecognition " + _id );
        
        try
        {
            Grammar grammar;
            String detail = _id;

            String id = _recognition.getContentId();
            if ( id != null )
            {
                detail = "session:" + id;
            }
            grammar = getGrammar( _recognition.getSession(), _id );
            if ( grammar == null )
            {
                createOrUpdateGrammar( _recognition.getSession(), _id, null, detail );
            }
            
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "addGrammarToRecognitionStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement 
                    (
                        "INSERT INTO grammars_per_recognition ( session, turn, grammar ) VALUES ( ?, ?, ? )"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "addGrammarToRecognitionStatement",
                        statement
                      );
            }            
            
            statement.setString( 1, _recognition.getSession() );
            statement.setInt( 2, _recognition.getTurn() );
            // The link stores the grammar id, not its detail. Linking the same grammar to the same
            // turn twice breaks the (session, turn, grammar) key; the error is printed with the
            // session and grammar.
            statement.setString( 3, _id );
            CPrint( statement.toString() );
            statement.executeUpdate();
        }
        catch( SQLException e )
        {
            e.printStackTrace();
            CPrint ( "Session: " + _recognition.getSession() + ", grammar: " + _id  );
        }
    }
    
    
   public synchronized void createOrUpdateRecognitionComplete( RecognitionComplete _recognitionComplete )   {
        
	    CPrint( "createOrUpdateRecognition" );
        
        // Chooses between insert and update by looking up the stored completion for the same
        // session and turn.
        RecognitionComplete recognitionComplete = 
	        getRecognitionComplete( _recognitionComplete.getRecognition().getSession(), 
	        	_recognitionComplete.getRecognition().getTurn() );
        
        if ( recognitionComplete == null ) {
            createRecognitionComplete(_recognitionComplete);
        }
        
        else {
        	// keep the filename and codec of the
        	// previously created recognition_complete record.
        	_recognitionComplete.setFilename(recognitionComplete.getFilename());
        	_recognitionComplete.setCodec(recognitionComplete.getCodec());        	
        	// The passed object itself is changed: it now carries the stored filename and codec,
        	// so the caller sees them after return, and the update writes those same values back.
        	updateRecognitionComplete(_recognitionComplete);
        }
   }
    
    
    
    /**
     * Inserts the completion row for a turn. Parameters are matched by index, not by call order:
     * time is 3, completion_code 4 and duration 5, as in the column list. Duration goes through
     * setFloat although the column is DOUBLE, so it keeps only float precision.
     */
    public synchronized void createRecognitionComplete( RecognitionComplete _recognitionComplete )   {
        
	    CPrint( "createRecognitionComplete" );
        try
        {
            
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "createRecognitionComplete"
                 );
            
            if ( statement == null )            {
                statement = mrcpConnection.prepareStatement(
                        "INSERT INTO recognition_complete ( session, turn, time, completion_code, duration, filename, codec ) " +
                        "VALUES ( ?, ?, ?, ?, ?, ?, ? )" 
                       );
                
                mrcpConnection.savePreparedStatement
                    (
                        "createRecognitionComplete",
                        statement
                      );
            }
            
            statement.setString( 1, _recognitionComplete.getRecognition().getSession() );
            statement.setInt( 2, _recognitionComplete.getRecognition().getTurn() );
            
            // The end time and completion code can be null for an "in progress" recognition event.
            if ( _recognitionComplete.getEndTime() != null )
            {
                statement.setTimestamp( 3, new Timestamp( _recognitionComplete.getEndTime().getTime() ) );
                statement.setFloat( 5, _recognitionComplete.getDuration() );
                statement.setString( 4, _recognitionComplete.getCompletionCode()); 
            }
            else
            {
                // Placeholders for an in-progress turn: the current time, a duration of 0 and the
                // code "unknown", which satisfies the NOT NULL column;
                // getFailedRecognitionCompletes lists such a row because its code is not
                // "success".
                statement.setTimestamp( 3, new Timestamp( System.currentTimeMillis() ) );
                statement.setFloat( 5, (float)0);
                statement.setString( 4, "unknown" );
            }

            
            statement.setString( 6, _recognitionComplete.getFilename() );
            statement.setString( 7, _recognitionComplete.getCodec() );
            CPrint( statement.toString() );
            statement.executeUpdate();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Updates a turn's completion row in one of two shapes: with an end time, time, code,
     * duration, filename and codec are all rewritten; without one, only filename and codec change,
     * so placeholders written at creation stay. Example: a row created in progress with code
     * "unknown" gets its real code once an update arrives with an end time. Each branch prepares a
     * fresh statement, closed at the end.
     */
    public synchronized void updateRecognitionComplete( RecognitionComplete _recognitionComplete) {
        
        CPrint( "updateRecognitionComplete" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement ("updateRecognitionComplete" );
            
            if ( _recognitionComplete.getEndTime() != null )
            {
               statement = mrcpConnection.prepareStatement 
                    (
                       "UPDATE recognition_complete SET time=?, completion_code=?, duration=?, filename=?, codec=? WHERE session =? AND turn = ?" 
                    );
	            statement.setTimestamp( 1, new Timestamp( _recognitionComplete.getEndTime().getTime() ) );
	            statement.setFloat( 3, _recognitionComplete.getDuration());
	            statement.setString( 2, _recognitionComplete.getCompletionCode() );    
                statement.setString( 4, _recognitionComplete.getFilename() );
                statement.setString( 5, _recognitionComplete.getCodec() );
                statement.setString( 6, _recognitionComplete.getRecognition().getSession() );
	            statement.setInt( 7, _recognitionComplete.getRecognition().getTurn() );
	        }        
            else
            {
                statement = mrcpConnection.prepareStatement 
                    (
                       "UPDATE recognition_complete SET filename=?, codec=? WHERE session =? AND turn = ?" 
	                  );
	            statement.setString( 1, _recognitionComplete.getFilename() );
	            statement.setString( 2, _recognitionComplete.getCodec() );
	            statement.setString( 3, _recognitionComplete.getRecognition().getSession() );
	            statement.setInt( 4, _recognitionComplete.getRecognition().getTurn() );
	        }
            
            CPrint( statement.toString() );
            statement.executeUpdate();
            statement.close();
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Finds the turn whose recording has this filename and stores the transcription on it,
     * resetting in_grammar and accuracy to 0. Only the first matching row is used, and an unknown
     * filename changes nothing. No listeners are notified, unlike the saveTranscription methods.
     */
    public synchronized void updateTranscription( String _filename, String _transcription ) {
        
        CPrint( "updateTranscription " + _filename + " " + _transcription );
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
            (
                "getRecognitionFilenameStatement"
            );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                (
                    "SELECT session, turn  FROM recognition_complete WHERE filename = ?"
                );
                
                mrcpConnection.savePreparedStatement
                (
                    "getRecognitionFilenameStatement",
                    statement
                );
            }
            
            statement.setString( 1, _filename );
            CPrint( statement.toString() );
        	ResultSet resultSet = statement.executeQuery();
            
        	if ( resultSet.next() )
            {
            	String session = resultSet.getString(1);
            	int turn = resultSet.getInt(2);
		
            	PreparedStatement statement1 = mrcpConnection.getPreparedStatement
            	(
            			"updateRecognitionStatement"
            	);
            
            	if ( statement1 == null )
            	{
            		statement1 = mrcpConnection.prepareStatement
            		( 
            			"UPDATE recognition " +
            			"SET transcription  = ?, in_grammar  = ?, accuracy = ? " +
            			"WHERE session = ? AND turn = ?" 
            			);
           
            		mrcpConnection.savePreparedStatement
            		(
            				"updateRecognitionStatement",
            				statement1
            		);
            	}
                statement1.setString( 1, _transcription );
                statement1.setInt( 2, 0 );
                statement1.setInt( 3, 0 );
                statement1.setString( 4, session );
                statement1.setInt( 5, turn );
                CPrint( statement1.toString() );
                statement1.executeUpdate();
            }
        	resultSet.close();
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }    	 
    }   
    
    /**
     * Sets codec and filename on an existing completion row; when no completion exists yet for
     * this session and turn, the update matches nothing and nothing is written.
     */
    public synchronized void saveRecordingFileName( String _session, int _turn, String _codec, String _filename )
    {
        CPrint( "saveRecordingFileName " + _session + " " + _turn + " " + _codec + " " + _filename );
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "updateRecognitionResult"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "UPDATE recognition_complete SET codec = ?, filename = ? WHERE session = ? AND turn =?"
                       );
                
                mrcpConnection.savePreparedStatement
                    (
                        "updateRecognitionResult",
                        statement
                     );
            }
            
            statement.setString( 1, _codec );
            statement.setString( 2, _filename );
            statement.setString( 3, _session );
            statement.setInt( 4, _turn );
            
            CPrint( statement.toString() );
            statement.executeUpdate();
        }
        
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Every recognition turn of every session, without content id and in no requested order.
     */
    public synchronized Recognition[] getRecognitions()
    {
        CPrint( "getRecognitions" );
        Vector recognitions = new Vector();
        try
        {
            Statement statement = mrcpConnection.createStatement();

            ResultSet resultSet = statement.executeQuery(
                       "SELECT session, turn, language, transcription, start_time, in_grammar, accuracy FROM recognition"
                    );
                while ( resultSet.next() )
                {
                    Recognition recognition = new Recognition();
                    recognition.setSession( resultSet.getString( 1 ));
                    recognition.setTurn( resultSet.getInt( 2 ));
                    recognition.setLanguage( resultSet.getString( 3 ));
                    recognition.setTranscription( resultSet.getString( 4 ));
                    recognition.setStart_time( resultSet.getTimestamp( 5 ));
                    recognition.setInGrammar( resultSet.getInt( 6 ));
                    recognition.setAccuracy( resultSet.getInt( 7 ));
                    recognitions.add( recognition );
                }
                
                resultSet.close();
                statement.close();
            }
            catch ( SQLException e )
            {
                e.printStackTrace();
            }
        return (Recognition[])recognitions.toArray( new Recognition[0] );
    }
    
    /**
     * Completions whose code is anything but 'success', joined to their recognition rows;
     * in-progress rows carrying the placeholder "unknown" are included.
     */
    public synchronized RecognitionComplete[] getFailedRecognitionCompletes()
    {
        CPrint( "getFailedRecognitionCompletes" );
        Vector recognitionCompletes = new Vector();
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getFailedRecognitionResultsStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, a.session, b.transcription, b.in_grammar, b.accuracy " +
                        "FROM recognition_complete a, recognition b " +
                        "WHERE a.session = b.session AND a.turn = b.turn AND a.completion_code <> 'success'"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getFailedRecognitionResultsStatement",
                        statement
                      );
            }
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            while ( resultSet.next() )
            {
                RecognitionComplete recognitionComplete = new RecognitionComplete();
                recognitionComplete.setEndTime( resultSet.getTimestamp( 2 ));
                recognitionComplete.setCompletionCode( resultSet.getString( 3));
                recognitionComplete.setDuration( resultSet.getFloat( 4 ));
                recognitionComplete.setFilename( resultSet.getString( 8 ));
                recognitionComplete.setCodec( resultSet.getString( 9 ));

                Recognition recognition = new Recognition();
                recognition.setLanguage( resultSet.getString( 5 ));
                recognition.setStart_time( resultSet.getTimestamp( 6 ));
                recognition.setTurn( resultSet.getInt( 1 ));
                recognition.setContentId( resultSet.getString( 7 ));
                recognition.setSession( resultSet.getString( 10 ));
                recognition.setTranscription( resultSet.getString( 11 ));
                recognition.setInGrammar( resultSet.getInt( 12 ));
                recognition.setAccuracy( resultSet.getInt( 13 ));
                recognitionComplete.setRecognition( recognition );

                recognitionCompletes.add( recognitionComplete );
            }
            resultSet.close();
        }
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (RecognitionComplete[])recognitionCompletes.toArray( new RecognitionComplete[0] );
    }
    
    /**
     * Every completion whose recognition and session rows exist, ordered by session start time and
     * then turn, so one session's turns come together.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletes()
    {
        CPrint( "getRecognitionCompletes" );
        Vector recognitionCompletes = new Vector();
        try
        {
            PreparedStatement statement = 
            mrcpConnection.getPreparedStatement( "getRecognitionResultsStatement" );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, a.session, b.transcription, c.start_time, b.in_grammar, b.accuracy " +
                        "FROM recognition_complete a, recognition b, session c " +
                        "WHERE a.session = b.session AND a.turn = b.turn AND a.session = c.id " +
                        "ORDER BY c.start_time, a.turn"
                     );
                
                mrcpConnection.savePreparedStatement("getRecognitionResultsStatement",
                        statement);           
            }

            CPrint( statement.toString() );
            ResultSet resultSet = statement.executeQuery();
            while ( resultSet.next() )
            {
                RecognitionComplete recognitionComplete = 
                    new RecognitionComplete();

                recognitionComplete.setEndTime( resultSet.getTimestamp( 2 ));
                recognitionComplete.setCompletionCode( resultSet.getString( 3));
                recognitionComplete.setDuration( resultSet.getFloat( 4 ));
                recognitionComplete.setFilename( resultSet.getString( 8 ));
                recognitionComplete.setCodec( resultSet.getString( 9 ));

                Recognition recognition = new Recognition();
                recognition.setLanguage( resultSet.getString( 5 ));
                recognition.setStart_time( resultSet.getTimestamp( 6 ));
                recognition.setTurn( resultSet.getInt( 1 ));
                recognition.setContentId( resultSet.getString( 7 ));
                recognition.setSession( resultSet.getString( 10 ));
                recognition.setTranscription( resultSet.getString( 11 ));
                recognition.setInGrammar( resultSet.getInt( 13 ));
                recognition.setAccuracy( resultSet.getInt( 14 ));
                recognitionComplete.setRecognition( recognition );

                recognitionCompletes.add( recognitionComplete );
            }
            resultSet.close();
        }
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (RecognitionComplete[])recognitionCompletes.toArray( new RecognitionComplete[0] );
    }
    
    /**
     * Returns null rather than an error if this session / turn pair does not exist
     */
    public synchronized RecognitionComplete getRecognitionComplete( String _session, int _turn )
    {
        CPrint( "getRecognitionComplete" );
        RecognitionComplete recognitionComplete = null;
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getRecognitionResultStatement_1"
                 );
            
            if ( statement == null )
            {
                // The inner join needs both the completion and the recognition row;
                // createOrUpdateRecognitionComplete treats a null result as no completion and
                // inserts.
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription, b.in_grammar, b.accuracy " +
                        "FROM recognition_complete a, recognition b " +
                        "WHERE b.session = ? AND b.turn = ? " +
                        "AND a.session = b.session AND a.turn = b.turn"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getRecognitionResultStatement_1",
                        statement
                     );
            }
            
            statement.setString( 1, _session );
            statement.setInt( 2, _turn );
            
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            if ( resultSet.next() )
            {
                recognitionComplete = new RecognitionComplete();
                recognitionComplete.setEndTime( resultSet.getTimestamp( 2 ));
                recognitionComplete.setCompletionCode( resultSet.getString( 3 ));
                recognitionComplete.setDuration( resultSet.getFloat( 4 ));
                recognitionComplete.setFilename( resultSet.getString( 8 ));
                recognitionComplete.setCodec( resultSet.getString( 9 ));
                
                Recognition recognition = new Recognition();
                recognition.setLanguage( resultSet.getString(5 ));
                recognition.setSession( _session );
                recognition.setStart_time( resultSet.getTimestamp( 6 ));
                recognition.setTurn( resultSet.getInt( 1 ));
                recognition.setContentId( resultSet.getString( 7 ));                recognition.setTranscription( resultSet.getString( 10 ));
                recognition.setInGrammar( resultSet.getInt( 11 ));
                recognition.setAccuracy( resultSet.getInt( 12 ));
                recognitionComplete.setRecognition( recognition );

            } // if
            resultSet.close();
        }
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return recognitionComplete;
    }

    /**
     * Returns a zero-length Array rather than an error if this session does not exist
     */
    public synchronized RecognitionComplete[] getRecognitionCompletes( String _session )
    {
        CPrint( "getRecognitionCompletes" );
        Vector recognitionCompletes = new Vector();
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getRecognitionCompletesStatement_1"
                 );
            
            if ( statement == null )
            {
                // Ordered by turn; transcription and scores come from the recognition row, timing
                // and file data from the completion row.
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription, b.in_grammar, b.accuracy " +
                        "FROM recognition_complete a, recognition b " +
                        "WHERE a.session = b.session AND a.turn = b.turn AND a.session = ? " +
                        "ORDER by a.turn"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getRecognitionCompletesStatement_1",
                        statement
                      );
            }
            
            statement.setString( 1, _session );
            
            CPrint( statement.toString() );
            
            ResultSet resultSet = statement.executeQuery();
            while ( resultSet.next() )
            {
                RecognitionComplete recoComplete = new RecognitionComplete();
                recoComplete.setEndTime( resultSet.getTimestamp( 2 ));
                recoComplete.setCompletionCode( resultSet.getString( 3 ));
                recoComplete.setDuration( resultSet.getFloat( 4 ));
                recoComplete.setFilename( resultSet.getString( 8 ));
                recoComplete.setCodec( resultSet.getString( 9 ));
                
                Recognition reco = new Recognition();
                reco.setLanguage( resultSet.getString( 5 ));
                reco.setSession( _session );
                reco.setStart_time( resultSet.getTimestamp( 6 ));
                reco.setTurn( resultSet.getInt( 1 ));
                reco.setContentId( resultSet.getString( 7 ));
                reco.setTranscription( resultSet.getString( 10 ));
                reco.setInGrammar( resultSet.getInt( 11 ));
                reco.setAccuracy( resultSet.getInt( 12 ));
                recoComplete.setRecognition( reco );

                recognitionCompletes.add( recoComplete );
            }
            resultSet.close();
        }
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (RecognitionComplete[])recognitionCompletes.toArray( new RecognitionComplete[0] );
    }
    

    /**
     * Returns a zero-length Array rather than an error if this grammar is not used in any recognitions
     */
    public synchronized RecognitionComplete[] getRecognitionCompletesForGrammar( String _grammarDetail )
    {
        CPrint( "getRecognitionCompletesForGrammar" );
        Vector recognitionCompletes = new Vector();
        
        // Two passes: first each distinct (session, turn, grammar) triple from recognition_result
        // is gathered into three parallel lists that stay in step by index; then each triple runs
        // through a join that keeps it only when that grammar in that session has the given
        // detail. A turn whose results used two grammars with this detail appears twice in the
        // result.
        LinkedList gram_sess = new LinkedList();
        LinkedList gram_turn = new LinkedList();
        LinkedList gram_ids = new LinkedList();
        
        try
        {
            Statement all_statement = mrcpConnection.createStatement();
            // Grouping by session, turn and grammar makes each turn and grammar pair appear once
            // even when several results share it.
            ResultSet all_resultSet = all_statement.executeQuery
                ( 
                    "SELECT session, turn, grammar, MAX( confidence ) FROM recognition_result " +
                    "GROUP BY session, turn, grammar" 
                    );
                
            while ( all_resultSet.next() )
            {
                String tmp_sess = all_resultSet.getString( 1 );
                int tmp_turn = all_resultSet.getInt( 2 );
                String tmp_grammar = all_resultSet.getString( 3 );
                gram_sess.add ( tmp_sess );
                gram_turn.add ( (Integer) tmp_turn );
                gram_ids.add ( tmp_grammar );                
            }
            all_resultSet.close();
            
            // At this time, the results for every session and turn, matched to an in-grammar recognition results,
            // have been obtained.
            all_statement.close();
            PreparedStatement statement = mrcpConnection.getPreparedStatement( "getRecognitionCompletesForGrammar_2" );
                
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription, a.session, b.in_grammar, b.accuracy " +
                        "FROM recognition_complete a, recognition b, grammar c " +
                        "WHERE a.session = ? AND a.turn = ? AND c.id = ? " +
                        "AND a.session = b.session AND a.turn = b.turn AND a.session = c.session " +
                        "AND c.detail = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getRecognitionCompletesForGrammar_2",
                        statement
                      );
            }
                
            // The three lists are drained from the front together, so each pass takes a matching
            // session, turn and grammar id.
            while ( gram_sess.size() > 0 )
            {
                String session = (String)gram_sess.removeFirst();
                int turn = ((Integer)gram_turn.removeFirst()).intValue();
                String id = (String) gram_ids.removeFirst();
                
                statement.setString( 1, session );
                statement.setInt( 2, turn );
                statement.setString( 3, id );
                statement.setString( 4, _grammarDetail );
                
                CPrint( statement.toString() );

                // Each triple costs one query, so the work grows with the number of distinct
                // result triples in the whole database, not only those for this grammar.
                ResultSet resultSet = statement.executeQuery();
                while ( resultSet.next() )
                {
                    RecognitionComplete recognitionComplete = 
                        new RecognitionComplete();
                    recognitionComplete.setEndTime( resultSet.getTimestamp( 2 ));
                    recognitionComplete.setCompletionCode( resultSet.getString( 3));
                    recognitionComplete.setDuration( resultSet.getFloat( 4 ));
                    recognitionComplete.setFilename( resultSet.getString( 8 ));
                    recognitionComplete.setCodec( resultSet.getString( 9 ));

		            Recognition recognition = new Recognition();
                                                            
                    recognition.setSession( resultSet.getString( 11 ));
                    recognition.setLanguage( resultSet.getString( 5 ));
                    recognition.setStart_time( resultSet.getTimestamp( 6 ));
                    recognition.setTurn( resultSet.getInt( 1 ));
                    recognition.setContentId( resultSet.getString( 7 ));
                    recognition.setTranscription( resultSet.getString( 10 ));
                    recognition.setInGrammar( resultSet.getInt( 12 ));
                    recognition.setAccuracy( resultSet.getInt( 13 ));
		    
                    recognitionComplete.setRecognition( recognition );
                    recognitionCompletes.add( recognitionComplete );
                } // while
                resultSet.close();
            } // while (gram_sess.size() > 0)
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (RecognitionComplete[])recognitionCompletes.toArray( new RecognitionComplete[0] );
    }
    
    /**
     * Same two passes as the one-argument version, but triples from other sessions are skipped in
     * Java after all triples have been read. Its statement has its own saved name because its
     * SELECT list lacks a.session.
     */
    public synchronized RecognitionComplete[] getRecognitionCompletesForGrammar( String _grammarDetail, String _session )
    {
        CPrint( "getRecognitionCompletesForGrammar" );
        Vector recognitionCompletes = new Vector();
        
        LinkedList gram_sess = new LinkedList();
        LinkedList gram_turn = new LinkedList();
        LinkedList gram_ids = new LinkedList();
        
        try
        {
            Statement all_statement = mrcpConnection.createStatement();
            ResultSet all_resultSet = all_statement.executeQuery
                ( 
                    "SELECT session, turn, grammar, MAX( confidence ) FROM recognition_result " +
                    "GROUP BY session, turn, grammar" 
                    );
                
            while ( all_resultSet.next() )
            {
                String tmp_sess = all_resultSet.getString( 1 );
                int tmp_turn = all_resultSet.getInt( 2 );
                String tmp_grammar = all_resultSet.getString( 3 );
                gram_sess.add ( tmp_sess );
                gram_turn.add ( (Integer) tmp_turn );
                gram_ids.add ( tmp_grammar );                
            }
            all_resultSet.close();
            
            // At this time, the results for every session and turn, matched to an in-grammar recognition results,
            // have been obtained.
            all_statement.close();
            PreparedStatement statement = mrcpConnection.getPreparedStatement( "getRecognitionCompletesForGrammar_3" );
                
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, b.start_time, b.content_id, a.filename, a.codec, b.transcription, b.in_grammar, b.accuracy " +
                        "FROM recognition_complete a, recognition b, grammar c " +
                        "WHERE a.session = ? AND a.turn = ? AND c.id = ? " +
                        "AND a.session = b.session AND a.turn = b.turn AND a.session = c.session " +
                        "AND c.detail = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getRecognitionCompletesForGrammar_3",
                        statement
                      );
            }
                
            while ( gram_sess.size() > 0 )
            {
                String session = (String)gram_sess.removeFirst();
                int turn = ((Integer)gram_turn.removeFirst()).intValue();
                String id = (String) gram_ids.removeFirst();
                
                // Skipped triples have already been removed from all three lists above, which
                // keeps the lists aligned.
                if (! session.equals( _session ) )
                {
                    continue;
                }
                
                statement.setString( 1, session );
                statement.setInt( 2, turn );
                statement.setString( 3, id );
                statement.setString( 4, _grammarDetail );
                
                CPrint( statement.toString() );

                ResultSet resultSet = statement.executeQuery();
                while ( resultSet.next() )
                {
                    RecognitionComplete recognitionComplete = 
                        new RecognitionComplete();
                    recognitionComplete.setEndTime( resultSet.getTimestamp( 2 ));
                    recognitionComplete.setCompletionCode( resultSet.getString( 3));
                    recognitionComplete.setDuration( resultSet.getFloat( 4 ));
                    recognitionComplete.setFilename( resultSet.getString( 8 ));
                    recognitionComplete.setCodec( resultSet.getString( 9 ));
                    
                    Recognition recognition = new Recognition();
                    recognition.setSession( _session );
                    recognition.setLanguage( resultSet.getString( 5 ));
                    recognition.setStart_time( resultSet.getTimestamp( 6 ));
                    recognition.setTurn( resultSet.getInt( 1 ));
                    recognition.setContentId( resultSet.getString( 7 ));
                    recognition.setTranscription( resultSet.getString( 10 ));
                    recognition.setInGrammar( resultSet.getInt( 11 ));
                    recognition.setAccuracy( resultSet.getInt( 12 ));
    
                    recognitionComplete.setRecognition( recognition );
                    recognitionCompletes.add( recognitionComplete );
                } // while
                resultSet.close();
            } // while (gram_sess.size() > 0)
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        
        return (RecognitionComplete[])recognitionCompletes.toArray( new RecognitionComplete[0] );
    }
    
    /**
     * Returns a zero-length Array rather than an error if this session does not exist
     */
    public synchronized RecognitionComplete[] getRecognitionCompletes( String _session, String _grammar )
    {
        CPrint( "getRecognitionCompletes" );
        Vector recoCompletes = new Vector();
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement( "getRecognitionCompletesStatement_3" );
            
            if ( statement == null )
            {
                // Unlike getRecognitionCompletesForGrammar, this matches grammars attached to the
                // turn through grammars_per_recognition rather than grammars that produced
                // results; transcription and scores are not selected, so they stay unset on the
                // returned recognitions.
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT a.turn, a.time, a.completion_code, a.duration, b.language, " +
                        "b.start_time, b.content_id, a.filename, a.codec " +
                        "FROM recognition_complete a, recognition b, grammar c, grammars_per_recognition d " +
                        "WHERE a.session = b.session AND a.turn = b.turn AND a.session = c.session " +
                        "AND d.session = a.session AND d.turn = a.turn AND d.grammar = c.id " +
                        "AND a.session = ? AND c.detail = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getRecognitionCompletesStatement_3",
                        statement
                    );
            }
            
            statement.setString( 1, _session );
            statement.setString( 2, _grammar );
            
            CPrint( statement.toString() );
            
            ResultSet resultSet = statement.executeQuery();
            while ( resultSet.next() )
            {
                RecognitionComplete recoComplete = new RecognitionComplete();
                recoComplete.setEndTime( resultSet.getTimestamp( 2 ));
                recoComplete.setCompletionCode( resultSet.getString( 3 ));
                recoComplete.setDuration( resultSet.getFloat( 4 ));
                recoComplete.setFilename( resultSet.getString( 8 ));
                recoComplete.setCodec( resultSet.getString( 9 ));
                
                Recognition reco = new Recognition();
                reco.setLanguage( resultSet.getString( 5 ));
                reco.setSession( _session );
                reco.setStart_time( resultSet.getTimestamp( 6 ));
                reco.setTurn( resultSet.getInt( 1 ));
                reco.setContentId( resultSet.getString( 7 ));
                recoComplete.setRecognition( reco );
                
                recoCompletes.add( recoComplete );
            }
            resultSet.close();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        return (RecognitionComplete[])recoCompletes.toArray( new RecognitionComplete[0] );
    }

    /**
     * Stores one result for a turn and then empties recoCounts, so cached per-grammar counts are
     * rebuilt on their next request. If the insert fails, for example a second result with the
     * same confidence for the turn, the cache is kept as it was.
     */
    public synchronized void addRecognitionResult( RecognitionResult recoResult, String session, int turn )
    {
        CPrint( "addRecognitionResult" );
        
        try
        {
            PreparedStatement statement = mrcpConnection.getPreparedStatement
            (
                "addRecognitionResultStatement"
            );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                (
                    "INSERT INTO recognition_result ( session, turn, confidence, input, interpretation, grammar, mode ) " +
                    "VALUES ( ?, ?, ?, ?, ?, ?, ? )"
                );
                
                mrcpConnection.savePreparedStatement
                (
                    "addRecognitionResultStatement",
                    statement
                );
            }
            
            statement.setString( 1, session );
            statement.setInt( 2, turn );
            statement.setInt( 3, recoResult.getConfidence() );
            statement.setString( 4, recoResult.getInput() );
            statement.setString( 5, recoResult.getInterpretation() );
            // The grammar id must name a grammar row in the same session, or be null, to satisfy
            // the foreign key on recognition_result.
            statement.setString( 6, recoResult.getGrammarId() );
            statement.setString( 7, recoResult.getMode() );
            CPrint( statement.toString() );
            statement.executeUpdate();
            recoCounts.clear();
        }
        
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Results of one turn, highest confidence first; an empty array when there are none or the
     * query fails.
     */
    public synchronized RecognitionResult[] getRecognitionResults( String _session, int _turn )
    {
        CPrint( "getRecognitionResults" + " for SessionID " + _session + " turn ID " + _turn );
        
        RecognitionResult recoResult = null;
        LinkedList allRecoResults = new LinkedList();
        
        try
        {
            
            PreparedStatement statement = mrcpConnection.getPreparedStatement
            (
                "getRecognitionResults"
            );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                (
                    "SELECT confidence, input, interpretation, grammar, mode FROM recognition_result " +
                    "WHERE session = ? AND turn = ? ORDER BY confidence DESC"
                );
                
                mrcpConnection.savePreparedStatement
                (
                    "getRecognitionResults",
                    statement
                );
            }
            
            statement.setString( 1, _session );
            statement.setInt( 2, _turn );
            CPrint( statement.toString() );
            
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() )
            {
                recoResult = new RecognitionResult();
                recoResult.setConfidence( resultSet.getInt( 1 ));
                recoResult.setInput( resultSet.getString( 2 ));
                recoResult.setInterpretation( resultSet.getString( 3 ));
                recoResult.setGrammarId( resultSet.getString( 4 ));
                recoResult.setMode( resultSet.getString( 5 ));

                allRecoResults.addLast( recoResult );
            } // while
            resultSet.close();
        } // try
        
        catch ( SQLException e )
        {
            e.printStackTrace();
        } // catch



        RecognitionResult[] recoResults = (RecognitionResult[])allRecoResults.toArray( new RecognitionResult[0] );
        return recoResults;
    } // getRecognitionResults
   
    
    
    /**
     * Add a RecognitionCompleteChangedListener. It will be notified of any change
     * in the RecognitionComplete Records managed by this DAO because
     * one of the Data Access Objects in this instance of the MVC set is being manipulated.
     */ 
    public void addRecoCompleteChangedListener( RecognitionCompleteChangedListener _listener )
    {
        // Listeners are appended without a duplicate check, so one added twice is notified twice;
        // no method removes a listener.
        recoCompleteChangedListeners.add( _listener );
    }
    
    
    /**
     * Add a MrcpSessionChangedListener. It will be notified of any change
     * in the MrcpSession Records managed by this DAO because
     * one of the Data Access Objects in this instance of the MVC set is being manipulated.
     */ 
    public void addSessionChangedListener( MrcpSessionChangedListener _listener )
    {
        // Same rules as addRecoCompleteChangedListener: a listener is notified once per
        // registration and none can be removed.
        sessionChangedListeners.add( _listener );
    }
    
    /**
     * Calls listeners on the caller's thread in registration order; an exception from one stops
     * the loop and reaches the caller, so later listeners miss that event.
     */
    private void notifyRecoCompleteChangedListeners( RecognitionComplete _recoComplete )
    {
        for ( int i = 0; i < recoCompleteChangedListeners.size(); i++ )
        {
            RecognitionCompleteChangedListener listener = (RecognitionCompleteChangedListener)recoCompleteChangedListeners.get(i);
            listener.recoCompleteChanged( _recoComplete );
        } // for
    } // notifyRecoCompleteChangedListeners
    
    
    /**
     * Same order and failure rule as notifyRecoCompleteChangedListeners; the session passed on may
     * be null when the session row could not be read.
     */
    private void notifySessionChangedListeners( MrcpSession _session )
    {
        for ( int i = 0; i < sessionChangedListeners.size(); i++ )
        {
            MrcpSessionChangedListener listener = (MrcpSessionChangedListener)sessionChangedListeners.get(i);
            listener.sessionChanged( _session );
        } // for
    } // notifySessionChangedListeners
    
    
    /**
     * A small manual run: registers a DAO under "test" with the factory, creates three sessions,
     * waits two seconds and records session1 again, which keeps its start time and moves its end
     * time about two seconds later.
     */
    public static void main( String[] args ) {
     
        try 
        {
            
            MrcpDAOFactory.setMrcpDAO( "test", new Hsqldb_MrcpDAO("c://tmp/" ) );
            
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session1", new Date() );
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session2", new Date() );
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session3", new Date() );
            Thread.sleep(2000);
            // update session1
            MrcpDAOFactory.getMrcpDAO( "test" ).createOrUpdateSession( "session1", new Date() );
            
            
        }
        catch (Exception _e) {
            _e.printStackTrace();
        }

        
    }
    
    /**
     * Trace hook with an empty body: each CPrint call in this class produces no output, though its
     * argument string is still built.
     */
    private void CPrint( String _line )
    {
    }
    /**
     * Returns a session's end time, or null when no session has this id or the query fails; the
     * statement is prepared and closed per call.
     */
    public Timestamp getEndTimeForSession( String _session)
    {
    	 CPrint( "getEndTimeForSession" );
         
         Timestamp endTime = null;
         
         try
         {
             PreparedStatement statement = mrcpConnection.prepareStatement( "SELECT end_time FROM session WHERE id = ?" );
             statement.setString( 1, _session );
             ResultSet resultSet = statement.executeQuery();
             if ( resultSet.next() )
             {
                 endTime = resultSet.getTimestamp( 1 );
                 CPrint("A session with "+_session+"already exits "+endTime.toString());
             }
             
             resultSet.close();
             statement.close();
         }
         catch ( SQLException e )
         {
             e.printStackTrace();
         }
         return endTime;
    }
     /**
     * This function cleans up the data for a particular session if that session is
     * present in the database
     * @param _sessionID- SessionID to delete record.
     */
    public void cleanSessionIfExists(String _sessionID)
    {
    	CPrint(_sessionID);
    	
    	// n.b. the SQL must be run in the following order
    	String queryString1 = "delete from grammars_per_recognition where session=?";
    	String queryString2 = "delete from recognition_complete where session=?";
    	String queryString3 = "delete from recognition_result where session=?";
    	String queryString4 = "delete from recognition where session=?";
    	String queryString5 = "delete from grammar where session=?";
    	String queryString6 = "delete from parameters where session=?";
    	String queryString7 = "delete from synthesis where session=?";
    	String queryString8 = "delete from session where id=?"; 
    	// Tables holding foreign keys go first: grammars_per_recognition, recognition_complete and
    	// recognition_result point at recognition, and the first and last of these also at
    	// grammar, so recognition and grammar can only go after them, and session, which
    	// recognition points at, comes last.
    	String[] queryStrings = { queryString1, queryString2, queryString3, queryString4,
    	                          queryString5, queryString6, queryString7, queryString8 };
    
        try
         {
            // Each delete commits by itself; if one fails, the loop stops and the deletes already
            // run stay done. An unknown id deletes nothing and raises no error.
            for ( int i = 0; i < queryStrings.length; i++ )
            {
                PreparedStatement statement = mrcpConnection.prepareStatement( queryStrings[i] );
                statement.setString( 1, _sessionID );
                statement.executeUpdate();
                statement.close();
            }
         }
         catch ( SQLException e )
         {
              e.printStackTrace();
         }
    }
    
    /*
     * Adds a record to the packages table for the specified vocab name.
     * 
     * @param vocabName The name of the vocab or grammar in the whole package.
     * @param packageName The full text of the the whole package.
     * 
     */    
    public void addPackage(String vocabName, String packageName) {
    	// Check-then-write by vocab name: an existing row gets its package_name replaced,
    	// otherwise a new row is inserted. It shares the saved name getSelectVocabStatement with
    	// the other addPackage, which prepares the same SQL.
    	CPrint( "addPackage" );
        boolean alreadyExists = false;
    	try
        {
            // First check to see if there is a record inserted for this vocab_name
            PreparedStatement statement = mrcpConnection.getPreparedStatement
                (
                    "getSelectVocabStatement"
                 );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT vocab_name FROM packages WHERE vocab_name =  ?"
                     );
                mrcpConnection.savePreparedStatement
                    (
                        "getSelectVocabStatement",
                        statement
                     );
            }
            
            statement.setString( 1, vocabName );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            if ( resultSet.next() )
            {
            	alreadyExists = true;
            }
            resultSet.close();
            if (alreadyExists)
            {
            	updatePackage(vocabName, packageName);
            }
            else
            {
            	// we insert a record for vocab
                inserPackage(vocabName, packageName);
            }

	} // try
    catch ( SQLException e )
    {
        e.printStackTrace();
    }   
    }

	
/**
 * Replaces package_name on every row with this vocab name, keeping the other columns; an unknown
 * vocab name changes nothing.
 */
public void updatePackage(String vocabName, String packageName) {
    CPrint( "addPackage" );
	try
    {
        PreparedStatement statement = mrcpConnection.getPreparedStatement 
            (
                "updatePackageStatement"
             );
        
        if ( statement == null )
        {
            statement = mrcpConnection.prepareStatement 
                ( 
                   "UPDATE packages SET " + 
		           "package_name = ? WHERE vocab_name = ?"
		            );

            mrcpConnection.savePreparedStatement
                ( 
                    "updatePackageStatement", 
                    statement 
                  );
        }
        
        statement.setString( 1, packageName);
        statement.setString( 2, vocabName);
        statement.executeUpdate();

    }
    
    catch( SQLException _e )
    {
        _e.printStackTrace();
        CPrint( "Vocab_Name: " + vocabName + ", package: "+ packageName );
    }	
}

/**
 * Inserts a row with vocab_name and package_name only; content_id and content_uri stay NULL.
 * row_count only feeds the trace line.
 */
private void inserPackage(String vocabName, String packageName) {
	CPrint( "insertPackage" );
    int row_count = 0;

    try
    {
        PreparedStatement statement = mrcpConnection.getPreparedStatement 
            (
                "insertPackagesStatement"
             );
        
        if ( statement == null )
        {
            statement = mrcpConnection.prepareStatement 
                ( 
                   "INSERT INTO packages ( vocab_name, package_name ) VALUES ( ?, ?)" 
                  );
            
            mrcpConnection.savePreparedStatement 
                ( 
                    "insertPackagesStatement", 
                    statement 
                  );
        }
        
        statement.setString( 1, vocabName );
        statement.setString( 2, packageName );
        row_count = statement.executeUpdate();

        CPrint(("Inserted ")+row_count+(" records"));
    }
    
    catch( SQLException _e )
    {
        _e.printStackTrace();
    }        
}
    /*
     * Adds a record to the packages table for the specified vocab name.
     * 
     * @param vocabName The name of the vocab or grammar in the whole package.
     * @param contentID The name of the file (without directories) where the package is stored.
     * @param contentURI The URI of the vocab -- the location from which the recognizer actually got it.
     */    
    public void addPackage(String vocabName, String contentID, String contentURI) {
    	// Same check-then-write as the other addPackage, but for content id and URI. The two
    	// overloads fill different columns of one row: addPackage("v", "pkg") followed by
    	// addPackage("v", "c1", "u1") leaves a single row for "v" holding all three values.
    	CPrint( "addPackage" );
        boolean alreadyExists = false;
    	try
        {
            // First check to see if there is a record inserted for this vocab_name
            PreparedStatement statement = mrcpConnection.getPreparedStatement ( "getSelectVocabStatement" );
            
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement ( "SELECT vocab_name FROM packages WHERE vocab_name =  ?" );
                mrcpConnection.savePreparedStatement ( "getSelectVocabStatement", statement );
            }
            
            statement.setString( 1, vocabName );
            CPrint( statement.toString() );

            ResultSet resultSet = statement.executeQuery();
            
            if ( resultSet.next() )
            {
            	alreadyExists = true;
            }
            resultSet.close();
            if (alreadyExists)
            {
            	updatePackageWithContent(vocabName, contentID, contentURI);
            }
            else
            {
            	// we insert a record for vocab
                inserPackageWithContent(vocabName, contentID, contentURI);
            }

	} // try
    catch ( SQLException e )
    {
        e.printStackTrace();
    }   
    }

/**
 * Inserts vocab name, content id and content URI; package_name stays NULL.
 */
private void inserPackageWithContent(String _vocabName, String _contentID, String _contentURI) {
	CPrint( "insertPackage" );

    try
    {
        PreparedStatement statement = mrcpConnection.getPreparedStatement ( "inserPackageWithContent" );
        
        if ( statement == null )
        {
            statement = mrcpConnection.prepareStatement ( "INSERT INTO packages ( vocab_name, content_id, content_uri ) VALUES ( ?, ?, ?)" );
            mrcpConnection.savePreparedStatement ( "inserPackageWithContent", statement );
        }
        
        statement.setString( 1, _vocabName );
        statement.setString ( 2, _contentID );
        statement.setString ( 3, _contentURI );
        
        statement.executeUpdate();
    }
    
    catch( SQLException _e )
    {
        _e.printStackTrace();
    }        

}

/**
 * Replaces content id and URI on every row with this vocab name, keeping package_name.
 */
private void updatePackageWithContent(String _vocabName, String _contentID, String _contentURI) {
    CPrint( "updatePackageWithContent" );
	try
    {
        PreparedStatement statement = mrcpConnection.getPreparedStatement( "updatePackageWithContent" );
        
        if ( statement == null )
        {
            statement = mrcpConnection.prepareStatement ( "UPDATE packages SET content_id = ?, content_uri = ? WHERE vocab_name = ?" );
            mrcpConnection.savePreparedStatement ( "updatePackageWithContent", statement );
        }
        
        statement.setString( 1, _contentID );
        statement.setString( 2, _contentURI);
        statement.setString( 3, _vocabName);

        statement.executeUpdate();
    }
    
    catch( SQLException e )
    {
        e.printStackTrace();
        CPrint( "Vocab_Name: " + _vocabName + ", content_uri: "+ _contentURI);
    }	
}

/**
 * Two steps: read the vocab names recorded for the turn, then look up package_name for each in
 * packages. A row inserted through the content overload of addPackage has a NULL package_name,
 * which shows up as a null entry; a failed first step leaves no vocabs, so the result is empty.
 */
public String[] getPackagesForRecognition( String _session, int _turn )
{
    CPrint( "getPackagesForRecognition " + _session + " " + _turn );
    
    Vector packages = new Vector();
    Vector vocabs = new Vector();
    
    // first find the vocabs for this session and turn
    try
    {
        PreparedStatement statement = 
            mrcpConnection.prepareStatement
           (
               "select vocab from vocabs_per_recognition where session = ? and turn = ?"
           );
        statement.setString( 1, _session );
        statement.setInt( 2, _turn );
        
        ResultSet resultSet = statement.executeQuery();
        while( resultSet.next() )
        {
            vocabs.add( resultSet.getString(1) );
            CPrint (resultSet.getString(1));
        }
        resultSet.close();
        statement.close();
    } // try
    catch ( SQLException e )
    {
        e.printStackTrace();
    }
    
    // then search for each vocab in the packages table
    for( int i=0; i < vocabs.size(); ++i )
    {
        try
        {
            // A failure for one vocab is printed and the loop moves on to the next.
            PreparedStatement statement = mrcpConnection.getPreparedStatement( "getPackages" );
                
            if ( statement == null )
            {
                statement = mrcpConnection.prepareStatement
                    (
                        "SELECT package_name FROM packages WHERE vocab_name = ?"
                     );
                
                mrcpConnection.savePreparedStatement
                    (
                        "getPackages", 
                        statement
                      );
            }
            
            statement.setString( 1, (String)vocabs.get(i) );
            CPrint( statement.toString() );
            ResultSet resultSet = statement.executeQuery();
            while( resultSet.next() )
            {
                packages.add( resultSet.getString(1) );
            }
            resultSet.close();
        } catch( SQLException e ) {
            e.printStackTrace();
        }
    } // for
    
    return (String[])packages.toArray( new String[0] );
} // getPackagesForRecognition

/**
 * Writes accuracy and in_grammar from the completion's recognition, then re-reads the session and
 * notifies session and completion listeners, even when the update failed. Unlike saveTranscription
 * it is not synchronized.
 */
public void saveAccuracy( RecognitionComplete _recoComplete  )
{
    CPrint( "saveAccuracy " );
    try
    {
        PreparedStatement statement = 
        	mrcpConnection.getPreparedStatement( "updateRecognitionAccuracyStatement" );

        if ( statement == null )
        {
            statement = mrcpConnection.prepareStatement
		    (
			"UPDATE recognition " +
			"SET accuracy = ?, in_grammar = ? " +
			"WHERE session = ? AND turn = ?"
		    );

            mrcpConnection.savePreparedStatement
		( "updateRecognitionAccuracyStatement",
		  statement
                  );
		        }

        statement.setInt( 1, _recoComplete.getRecognition().getAccuracy() );
        statement.setInt( 2, _recoComplete.getRecognition().getInGrammar() );
        statement.setString( 3, _recoComplete.getRecognition().getSession() );
        statement.setInt( 4, _recoComplete.getRecognition().getTurn() );
        CPrint( statement.toString() );
        statement.executeUpdate();
    } // try
    catch ( SQLException e )
    {
        e.printStackTrace();
    } // catch
        
    // notify the in-memory listeners of the change
    MrcpSession session = getSession(_recoComplete.getRecognition().getSession());
    notifySessionChangedListeners( session );
    notifyRecoCompleteChangedListeners( _recoComplete );
}

/**
 * Writes only in_grammar for the turn, leaving accuracy and transcription as stored, then notifies
 * listeners the same way saveAccuracy does.
 */
public void saveInGrammar( RecognitionComplete _recoComplete  )
{
    CPrint( "saveInGrammar " );
    try
    {
        PreparedStatement statement = mrcpConnection.getPreparedStatement("updateRecognitionInGrammarStatement");
        if ( statement == null )
        {
            statement = 
            mrcpConnection.prepareStatement
	    (
		"UPDATE recognition SET in_grammar = ? " +
		"WHERE session = ? AND turn = ?"
	    );

            mrcpConnection.savePreparedStatement
		( "updateRecognitionInGrammarStatement",
		  statement
                  );
	} // if

        statement.setInt( 1, _recoComplete.getRecognition().getInGrammar() );
        statement.setString( 2, _recoComplete.getRecognition().getSession() );
        statement.setInt( 3, _recoComplete.getRecognition().getTurn() );
        CPrint( statement.toString() );
        statement.executeUpdate();
    } // try
    catch ( SQLException e )
    {
        e.printStackTrace();
    } // catch
    MrcpSession session = getSession(_recoComplete.getRecognition().getSession());
    notifySessionChangedListeners( session );         
    notifyRecoCompleteChangedListeners( _recoComplete );
        
        
}

/**
 * Add a vocab for a particular recognition, in order to be able to figure
 * out what packages belong to each recognition.
 */
public void addVocabForRecognition( String _session, int _turn, String _vocabName )
{
    // Recording the same vocab twice for one turn breaks the (session, turn, vocab) key and the
    // error is printed; there is no foreign key, so the turn does not need to exist yet.
    CPrint( "addVocabForRecognition " );
    try
    {
        PreparedStatement statement = mrcpConnection.getPreparedStatement("addVocabForRecognition");
        if ( statement == null )
        {
	    statement = 
		mrcpConnection.prepareStatement 
		( "insert into vocabs_per_recognition " +
		  "(session, turn, vocab) "+
		  " VALUES (?, ?, ?) " 
		  );
	    mrcpConnection.savePreparedStatement
		( "addVocabForRecognition",
		  statement
                  );
	} // if

        statement.setString( 1, _session );
        statement.setInt( 2, _turn );
        statement.setString( 3, _vocabName );
        CPrint( statement.toString() );
        statement.executeUpdate();
    } // try

    catch ( SQLException e )
    {
	e.printStackTrace();
    } // catch

} // addVocabForRecognition

} // class
