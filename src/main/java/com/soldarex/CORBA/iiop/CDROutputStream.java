/*
 * Accumulates big-endian CDR in a growable byte array, with count marking the end; every primitive
 * passes through put, which pads to the value's natural alignment before writing. Strings, object
 * references, principals, anys and TypeCodes are composed from those primitives in the layout
 * CDRInputStream reads back. create_input_stream gives the reader a trimmed snapshot, so later
 * writes don't affect it, and AnyOutputStream reuses toByteArray for its own input streams.
 */
package com.soldarex.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;
import static org.omg.CORBA.TCKind.*;

/** Big-endian CDR. Wide characters would need a negotiated code set. */
public class CDROutputStream extends org.omg.CORBA.portable.OutputStream
{
/**
 * Protected so subclasses can hand it to the input streams they create.
 */
protected final org.omg.CORBA.ORB orb;
private byte[] buffer;
/**
 * Bytes written so far, padding included, and the position of the next write.
 */
private int count;

/**
 * Starts at 64 bytes; put grows the buffer on demand.
 */
public
CDROutputStream( org.omg.CORBA.ORB theOrb ) { this( theOrb, 64 ); }

public
CDROutputStream( org.omg.CORBA.ORB theOrb, int size )
{
	orb = theOrb;
	buffer = new byte[size];
}

/** Growth leaves the alignment padding zero. */
private void
put( int size, long bits )
{
	// Aligns like CDRInputStream.get: count 5 with size 8 becomes 8.
	count = (count + size - 1) / size * size;
	if (count + size > buffer.length)
		buffer = java.util.Arrays.copyOf( buffer, 2 * (count + size) );
	// Fills from the last byte backward while shifting bits down, so the most significant byte
	// lands first.
	for (int i = size - 1; i >= 0; i--, bits >>= 8)
		buffer[count + i] = (byte) bits;
	count += size;
}

/**
 * Trimmed to count, so the result is unaffected by later writes or growth.
 */
protected byte[]
toByteArray( ) { return java.util.Arrays.copyOf( buffer, count ); }

public org.omg.CORBA.portable.InputStream
create_input_stream( ) { return new CDRInputStream( orb, toByteArray( ) ); }

public void
write( int b ) { put( 1, b ); }

public void
write_boolean( boolean v ) { put( 1, v ? 1 : 0 ); }

public void
write_char( char v ) { put( 1, v ); }

public void
write_wchar( char v ) { throw new NO_IMPLEMENT( ); }

public void
write_octet( byte v ) { put( 1, v ); }

public void
write_short( short v ) { put( 2, v ); }

public void
write_ushort( short v ) { put( 2, v ); }

public void
write_long( int v ) { put( 4, v ); }

public void
write_ulong( int v ) { put( 4, v ); }

public void
write_longlong( long v ) { put( 8, v ); }

public void
write_ulonglong( long v ) { put( 8, v ); }

public void
write_float( float v ) { put( 4, Float.floatToIntBits( v ) ); }

public void
write_double( double v ) { put( 8, Double.doubleToLongBits( v ) ); }

public void
write_string( String v )
{
	// The length includes the NUL written last; ISO-8859-1 encodes one byte per char, so
	// v.length() bytes cover the whole array.
	write_ulong( v.length( ) + 1 );
	write_octet_array( v.getBytes( java.nio.charset.StandardCharsets.ISO_8859_1 ), 0, v.length( ) );
	write( 0 );
}

public void
write_wstring( String v ) { throw new NO_IMPLEMENT( ); }

public void
write_boolean_array( boolean[] v, int off, int len ) { while (len-- > 0) write_boolean( v[off++] ); }

public void
write_char_array( char[] v, int off, int len ) { while (len-- > 0) write_char( v[off++] ); }

public void
write_wchar_array( char[] v, int off, int len ) { throw new NO_IMPLEMENT( ); }

public void
write_octet_array( byte[] v, int off, int len ) { while (len-- > 0) write_octet( v[off++] ); }

public void
write_short_array( short[] v, int off, int len ) { while (len-- > 0) write_short( v[off++] ); }

public void
write_ushort_array( short[] v, int off, int len ) { write_short_array( v, off, len ); }

public void
write_long_array( int[] v, int off, int len ) { while (len-- > 0) write_long( v[off++] ); }

public void
write_ulong_array( int[] v, int off, int len ) { write_long_array( v, off, len ); }

public void
write_longlong_array( long[] v, int off, int len ) { while (len-- > 0) write_longlong( v[off++] ); }

public void
write_ulonglong_array( long[] v, int off, int len ) { write_longlong_array( v, off, len ); }

public void
write_float_array( float[] v, int off, int len ) { while (len-- > 0) write_float( v[off++] ); }

public void
write_double_array( double[] v, int off, int len ) { while (len-- > 0) write_double( v[off++] ); }

public void
write_Object( org.omg.CORBA.Object v ) { write_string( orb.object_to_string( v ) ); }

public void
write_Principal( org.omg.CORBA.Principal v )
{
	write_ulong( v.name( ).length );
	write_octet_array( v.name( ), 0, v.name( ).length );
}

public void
write_any( org.omg.CORBA.Any v )
{
	write_TypeCode( v.type( ) );
	v.write_value( this );
}

public void
write_TypeCode( TypeCode tc )
{
	int kind = tc.kind( ).value( );

	// The kind goes first so the reader can choose how to parse the rest.
	write_ulong( kind );
	try {
		switch (kind) {
			case _tk_sequence:
			case _tk_array:
				write_ulong( tc.length( ) );
				write_TypeCode( tc.content_type( ) );
				return;
			case _tk_string:
				write_ulong( tc.length( ) );
				return;
		}
		// The other kinds from objref to except have an id and a name.
		if (kind < _tk_objref || kind > _tk_except)
			return;
		// Reached by objref, struct, union, enum, alias and except.
		write_string( tc.id( ) );
		write_string( tc.name( ) );
		// An alias's content type follows its name, and a union's discriminator type and default
		// index precede its members, the order read_TypeCode expects.
		if (kind == _tk_alias)
			write_TypeCode( tc.content_type( ) );
		if (kind == _tk_union) {
			write_TypeCode( tc.discriminator_type( ) );
			write_long( tc.default_index( ) );
		}
		// Object references and aliases have no member list.
		if (kind == _tk_objref || kind == _tk_alias)
			return;
		write_ulong( tc.member_count( ) );
		for (int i = 0; i < tc.member_count( ); i++) {
			// Each union label is written bare, with no TypeCode; the reader knows its type from
			// the discriminator or the default index.
			if (kind == _tk_union)
				tc.member_label( i ).write_value( this );
			write_string( tc.member_name( i ) );
			if (kind != _tk_enum)
				write_TypeCode( tc.member_type( i ) );
		}
	} catch (org.omg.CORBA.UserException e) {
		// BadKind and Bounds from an inconsistent TypeCode become the system exception
		// BAD_TYPECODE.
		throw new org.omg.CORBA.BAD_TYPECODE( );
	}
}
}
