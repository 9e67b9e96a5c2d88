/*
 * CDR input stream that AnyOutputStream.create_input_stream returns over its bytes.
 */
package com.soldarex.CORBA.idl;

import com.soldarex.CORBA.iiop.CDRInputStream;

public class AnyInputStream extends CDRInputStream
{
public
AnyInputStream( org.omg.CORBA.ORB orb, byte[] bytes ) { super( orb, bytes ); }
}
