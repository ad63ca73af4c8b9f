/*
 * Receives remote calls for an MRCPObjImpl object and runs them. dispatch turns either an
 * operation number or a per-method hash into an index from 0 to 12. It then reads that method's
 * arguments from the call's input stream, invokes the matching method on the server object, and
 * writes any return value to the result stream. The static operations table lists the thirteen
 * method signatures in the same index order the switch uses, and getOperations hands out a copy of
 * it. In every case the order of steps is fixed: read the arguments, release the input stream,
 * call the server, then open the result stream.
 */
package com.ibm.voice.server.pt;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the java.rmi.server.Skeleton contract and has no instance fields, so its only data is
 * the static operation table and interface hash.
 */
public final class MRCPObjImpl_Skel
    implements Skeleton
{

    /**
     * Dispatches one call. A negative opnum means the caller named the method by hash alone, so
     * the hash is mapped to an index; a non-negative opnum is used directly. Exceptions from
     * unmarshalling, from the server method or from marshalling all leave this method as thrown.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // Example: opnum -1 with hash 3911689005660498375L becomes opnum 0 and is handled as
        // defineGrammars. A hash not in this chain fails with UnmarshalException before the server
        // object is used. With opnum 0 or above, the hash must instead equal the interfaceHash
        // value, otherwise SkeletonMismatchException is thrown.
        if(opnum < 0)
        {
            // Each constant is tied to exactly one index, and the chain must stay in step with the
            // case numbers below. Adding a method needs a new hash here, a new case and a new
            // operations entry at the same index.
            if(hash == 3911689005660498375L)
                opnum = 0;
            else
            if(hash == -914619069428312435L)
                opnum = 1;
            else
            if(hash == -1770019407494426719L)
                opnum = 2;
            else
            if(hash == -6919363167319017008L)
                opnum = 3;
            else
            if(hash == 8786650161809416030L)
                opnum = 4;
            else
            if(hash == -4561597258774697410L)
                opnum = 5;
            else
            if(hash == 2205834440508173488L)
                opnum = 6;
            else
            if(hash == 8549541433352870358L)
                opnum = 7;
            else
            if(hash == -88813524874781796L)
                opnum = 8;
            else
            if(hash == -6049682437403489381L)
                opnum = 9;
            else
            if(hash == -8204602863879692980L)
                opnum = 10;
            else
            if(hash == -4523781228100646406L)
                opnum = 11;
            else
            if(hash == -4268022043245919122L)
                opnum = 12;
            else
                throw new UnmarshalException("invalid method hash");
        } else
        if(hash != -1471993985622412916L)
            throw new SkeletonMismatchException("interface hash mismatch");
        // Reached only once the method index is settled; the cast throws ClassCastException if the
        // registered object is not an MRCPObjImpl.
        MRCPObjImpl server = (MRCPObjImpl)obj;
        // Each case reads its arguments in the exact order and types the client wrote them.
        // Reordering a read here shifts every later value and breaks the call.
        switch(opnum)
        {
        // defineGrammars: one String array in, one boolean out.
        case 0:
            String grammars[];
            boolean defined;
            try
            {
                ObjectInput in = call.getInputStream();
                // readObject may throw ClassNotFoundException when the class of the incoming
                // object cannot be resolved, which is why each object-reading case catches it as
                // well as IOException.
                grammars = (String[])in.readObject();
            }
            catch(IOException e)
            {
                // Both kinds of read failure are wrapped as UnmarshalException, keeping the cause
                // attached.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // The finally block releases the input stream whether or not reading succeeded, so
                // it is given back before the server method runs or before the read error
                // propagates.
                call.releaseInputStream();
            }
            // Any exception from the server method leaves dispatch here, before a result stream is
            // opened.
            defined = server.defineGrammars(grammars);
            try
            {
                // Passing true asks for a result stream for a normal return; the boolean is then
                // written as a primitive, not as an object.
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(defined);
            }
            catch(IOException e)
            {
                // Write failures become MarshalException, kept separate from the
                // UnmarshalException used for argument errors.
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // doneReading: one primitive boolean, read with readBoolean, so no ClassNotFoundException
        // can occur and only IOException is caught.
        case 1:
            boolean done;
            try
            {
                ObjectInput in = call.getInputStream();
                done = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.doneReading(done);
            try
            {
                // The void method still opens the result stream with true, which marks the call as
                // completed normally even though nothing is written.
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // getCompilerMessages: one String in, one String out, written with writeObject, so a null
        // result is carried back as null.
        case 2:
            String compilerArg;
            String compilerMessages;
            try
            {
                ObjectInput in = call.getInputStream();
                compilerArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            compilerMessages = server.getCompilerMessages(compilerArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(compilerMessages);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // getPKGWords follows the same one-String-in, one-String-out pattern as case 2.
        case 3:
            String pkgArg;
            String pkgWords;
            try
            {
                ObjectInput in = call.getInputStream();
                pkgArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            pkgWords = server.getPKGWords(pkgArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(pkgWords);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // getPropertyVal: the property name read here is passed straight to the server, and its
        // String value is written back.
        case 4:
            String propertyName;
            String propertyVal;
            try
            {
                ObjectInput in = call.getInputStream();
                propertyName = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            propertyVal = server.getPropertyVal(propertyName);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(propertyVal);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // initializeMRCPStub takes eight Strings, read in order param1 to param8. All eight reads
        // share one try, so a failure on any of them aborts the call before the server is invoked.
        case 5:
            String param1;
            String param2;
            String param3;
            String param4;
            String param5;
            String param6;
            String param7;
            String param8;
            boolean initialized;
            try
            {
                ObjectInput in = call.getInputStream();
                param1 = (String)in.readObject();
                param2 = (String)in.readObject();
                param3 = (String)in.readObject();
                param4 = (String)in.readObject();
                param5 = (String)in.readObject();
                param6 = (String)in.readObject();
                param7 = (String)in.readObject();
                param8 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            initialized = server.initializeMRCPStub(param1, param2, param3, param4, param5, param6, param7, param8);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(initialized);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // runTest: a String array in, a boolean out, the same shape as case 0.
        case 6:
            String testArgs[];
            boolean testStarted;
            try
            {
                ObjectInput in = call.getInputStream();
                testArgs = (String[])in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            testStarted = server.runTest(testArgs);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(testStarted);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // setPort: a primitive int, so only IOException is possible while reading.
        case 7:
            int port;
            try
            {
                ObjectInput in = call.getInputStream();
                port = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.setPort(port);
            try
            {
                // The stream is obtained only to signal a normal return; nothing is written for
                // this void method.
                ObjectOutput out = call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // speakToFile: two Strings, the text first and the file second, matching the signature
        // order in operations.
        case 8:
            String speakText;
            String speakFile;
            boolean spoken;
            try
            {
                ObjectInput in = call.getInputStream();
                speakText = (String)in.readObject();
                speakFile = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            spoken = server.speakToFile(speakText, speakFile);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(spoken);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // stopTest takes no arguments, so the input stream is released at once without a read.
        case 9:
            boolean stopped;
            call.releaseInputStream();
            stopped = server.stopTest();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(stopped);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // terminateMRCPStub, like stopTest, has no arguments and only returns a boolean.
        case 10:
            boolean terminated;
            call.releaseInputStream();
            terminated = server.terminateMRCPStub();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(terminated);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // testGrammars mixes object and primitive reads: a String array, then a String, then an
        // int read with readInt, in that order.
        case 11:
            String testedGrammars[];
            String testInput;
            int testValue;
            boolean tested;
            try
            {
                ObjectInput in = call.getInputStream();
                testedGrammars = (String[])in.readObject();
                testInput = (String)in.readObject();
                testValue = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            tested = server.testGrammars(testedGrammars, testInput, testValue);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(tested);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // verifyConnection: one String in, and the server's String result written back with
        // writeObject.
        case 12:
            String connectionArg;
            String connectionResult;
            try
            {
                ObjectInput in = call.getInputStream();
                connectionArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            connectionResult = server.verifyConnection(connectionArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(connectionResult);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Reached when a caller supplies an opnum of 13 or more directly together with the
        // interface hash; numbers mapped from method hashes always fall in 0 to 12.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Returns a new array on each call, so callers cannot replace entries in the shared static
     * table; the array clone is shallow, so the Operation objects themselves are shared.
     */
    public Operation[] getOperations()
    {
        return operations.clone();
    }

    /**
     * Needs no setup, since all data the skeleton uses is static.
     */
    public MRCPObjImpl_Skel()
    {
    }

    /**
     * Entry i describes the method handled by case i in dispatch; for example, index 7 is
     * setPort(int). dispatch never reads these signature strings, so keeping them in step with the
     * switch is up to whoever edits either one.
     */
    private static final Operation operations[] = {
        new Operation("boolean defineGrammars(java.lang.String[])"), new Operation("void doneReading(boolean)"), new Operation("java.lang.String getCompilerMessages(java.lang.String)"), new Operation("java.lang.String getPKGWords(java.lang.String)"), new Operation("java.lang.String getPropertyVal(java.lang.String)"), new Operation("boolean initializeMRCPStub(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean runTest(java.lang.String[])"), new Operation("void setPort(int)"), new Operation("boolean speakToFile(java.lang.String, java.lang.String)"), new Operation("boolean stopTest()"), 
        new Operation("boolean terminateMRCPStub()"), new Operation("boolean testGrammars(java.lang.String[], java.lang.String, int)"), new Operation("java.lang.String verifyConnection(java.lang.String)")
    };
    /**
     * Holds the same value dispatch compares against when a non-negative opnum is supplied.
     * dispatch uses the literal rather than this field, so both must be changed together.
     */
    private static final long interfaceHash = -1471993985622412916L;

}
