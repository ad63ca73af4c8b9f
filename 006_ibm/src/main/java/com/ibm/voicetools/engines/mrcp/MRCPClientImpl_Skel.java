/*
 * Server-side RMI skeleton that unpacks a remote fireResults call and runs it on a local
 * MRCPClientImpl. dispatch resolves the operation from the hash, reads the arguments, releases the
 * input stream, calls the implementation, then opens an empty result stream because the method
 * returns void.
 */
package com.ibm.voicetools.engines.mrcp;

public final class MRCPClientImpl_Skel implements java.rmi.server.Skeleton{
    private static final java.rmi.server.Operation[] operations = {new java.rmi.server.Operation("void fireResults(int, java.lang.String, java.lang.String[])")}
    ;
    private static final long interfaceHash = 1674573538211204039L;

    public java.rmi.server.Operation[] getOperations() {
	    // A clone is returned so callers cannot alter the shared static table.
	    return operations.clone();
	}

    public void dispatch(java.rmi.Remote obj,
	    java.rmi.server.RemoteCall c,
		int opnum,
		long hash)
		throws java.lang.Exception
	{
		// A negative opnum means the method is named by its hash. The one accepted hash maps to
		// operation 0, and any other is rejected.
		if (opnum < 0) {
			if (hash == 1915541340318926728L) {
				opnum = 0;
			} else {
				throw new java.rmi.UnmarshalException("invalid method hash");
			}
		} else {
			if (hash != interfaceHash)
				throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	    }
	    MRCPClientImpl impl = (MRCPClientImpl)obj;
		switch (opnum) {
	    	case 0: { // fireResults(int, String, String[])
				int $param_int_1;
				java.lang.String $param_String_2;
				java.lang.String[] $param_arrayOf_String_3;
				try {
					java.io.ObjectInput $stream = c.getInputStream();
					// Arguments are read in their declared order: int, then String, then String[].
					$param_int_1 = $stream.readInt();
					$param_String_2 = (java.lang.String)$stream.readObject();
					$param_arrayOf_String_3 = (java.lang.String[])$stream.readObject();

				} catch (java.io.IOException $ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments",$ex);
				} catch (java.lang.ClassNotFoundException $ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", $ex);
				} finally {
					c.releaseInputStream();
				}
				impl.fireResults($param_int_1,$param_String_2,$param_arrayOf_String_3);
				try {
					c.getResultStream(true);
					return;
				} catch(java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
			}
		default:
			throw new java.rmi.UnmarshalException("invalid method number");
		}
	}
}
