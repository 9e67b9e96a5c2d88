/*
 * A CDR output stream whose input streams are AnyInputStreams over a snapshot of the bytes written
 * so far.
 */
package com.soldarex.CORBA.idl;

import com.soldarex.CORBA.iiop.CDROutputStream;

/** AnyImpl.read_value keeps its input streams without a copy. */
public class AnyOutputStream extends CDROutputStream
{
public
AnyOutputStream( org.omg.CORBA.ORB orb ) { super( orb ); }

public
AnyOutputStream( org.omg.CORBA.ORB orb, int size ) { super( orb, size ); }

public org.omg.CORBA.portable.InputStream
create_input_stream( ) { return new AnyInputStream( orb, toByteArray( ) ); }
}
