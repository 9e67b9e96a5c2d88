/*
 * Reads big-endian CDR from a byte array with a single cursor, pos, which each read pads to the
 * value's natural alignment and then advances. Primitive reads funnel through get, strings and
 * object references through read_string, and read_TypeCode rebuilds a type through the ORB's
 * factory methods from the layout CDROutputStream.write_TypeCode produces. read_any pairs a
 * decoded TypeCode with AnyImpl.read_value consuming the value from this same stream, so reads
 * must follow the writer's order exactly. Wide characters throw NO_IMPLEMENT.
 */
package com.soldarex.CORBA.iiop;

import com.soldarex.CORBA.idl.AnyImpl;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import static org.omg.CORBA.TCKind.*;

public class CDRInputStream extends org.omg.CORBA.portable.InputStream
{
private final org.omg.CORBA.ORB orb;
private final byte[] buffer;
/**
 * Offset of the next unread byte; alignment is measured from the start of buffer.
 */
private int pos;

public
CDRInputStream( org.omg.CORBA.ORB theOrb, byte[] bytes )
{
	orb = theOrb;
	buffer = bytes;
}

private long
get( int size )
{
	long bits = 0;

	// Rounds pos up to a multiple of size: pos 5 with size 4 gives (5+3)/4*4 = 8, skipping three
	// pad bytes.
	pos = (pos + size - 1) / size * size;
	for (int i = 0; i < size; i++)
		bits = bits << 8 | buffer[pos++] & 0xFF;
	return bits;
}

/** Reading the copy leaves this stream where it is. */
public CDRInputStream
dup( )
{
	// The copy shares the byte array but has its own cursor.
	CDRInputStream copy = new CDRInputStream( orb, buffer );

	copy.pos = pos;
	return copy;
}

public org.omg.CORBA.ORB
getORB( ) { return orb; }

/**
 * Unaligned single byte, returning -1 at the end as java.io.InputStream.read requires.
 */
public int
read( ) { return pos < buffer.length ? buffer[pos++] & 0xFF : -1; }

public boolean
read_boolean( ) { return get( 1 ) != 0; }

public char
read_char( ) { return (char) get( 1 ); }

public char
read_wchar( ) { throw new NO_IMPLEMENT( ); }

public byte
read_octet( ) { return (byte) get( 1 ); }

public short
read_short( ) { return (short) get( 2 ); }

public short
read_ushort( ) { return (short) get( 2 ); }

public int
read_long( ) { return (int) get( 4 ); }

public int
read_ulong( ) { return (int) get( 4 ); }

public long
read_longlong( ) { return get( 8 ); }

public long
read_ulonglong( ) { return get( 8 ); }

public float
read_float( ) { return Float.intBitsToFloat( (int) get( 4 ) ); }

public double
read_double( ) { return Double.longBitsToDouble( get( 8 ) ); }

public String
read_string( )
{
	// The length counts the terminating NUL: "hi" arrives as 3 then h, i, 0, so the cursor moves 3
	// bytes and the string takes the first 2 as ISO-8859-1.
	int length = read_ulong( );

	pos += length;
	return new String( buffer, pos - length, length - 1, java.nio.charset.StandardCharsets.ISO_8859_1 );
}

public String
read_wstring( ) { throw new NO_IMPLEMENT( ); }

public void
read_boolean_array( boolean[] v, int off, int len ) { while (len-- > 0) v[off++] = read_boolean( ); }

public void
read_char_array( char[] v, int off, int len ) { while (len-- > 0) v[off++] = read_char( ); }

public void
read_wchar_array( char[] v, int off, int len ) { throw new NO_IMPLEMENT( ); }

public void
read_octet_array( byte[] v, int off, int len ) { while (len-- > 0) v[off++] = read_octet( ); }

public void
read_short_array( short[] v, int off, int len ) { while (len-- > 0) v[off++] = read_short( ); }

public void
read_ushort_array( short[] v, int off, int len ) { read_short_array( v, off, len ); }

public void
read_long_array( int[] v, int off, int len ) { while (len-- > 0) v[off++] = read_long( ); }

public void
read_ulong_array( int[] v, int off, int len ) { read_long_array( v, off, len ); }

public void
read_longlong_array( long[] v, int off, int len ) { while (len-- > 0) v[off++] = read_longlong( ); }

public void
read_ulonglong_array( long[] v, int off, int len ) { read_longlong_array( v, off, len ); }

public void
read_float_array( float[] v, int off, int len ) { while (len-- > 0) v[off++] = read_float( ); }

public void
read_double_array( double[] v, int off, int len ) { while (len-- > 0) v[off++] = read_double( ); }

/**
 * References travel in stringified form, matching CDROutputStream.write_Object.
 */
public org.omg.CORBA.Object
read_Object( ) { return orb.string_to_object( read_string( ) ); }

/** The OMG Principal holds no name itself. */
public org.omg.CORBA.Principal
read_Principal( )
{
	// Length-prefixed octets, as CDROutputStream.write_Principal emits them.
	byte[] name = new byte[read_ulong( )];

	read_octet_array( name, 0, name.length );
	return new org.omg.CORBA.Principal( ) { public byte[] name( ) { return name; } };
}

public org.omg.CORBA.Any
read_any( )
{
	AnyImpl any = new AnyImpl( orb );

	// The TypeCode is read first because write_any puts the type before the value.
	any.read_value( this, read_TypeCode( ) );
	return any;
}

public TypeCode
read_TypeCode( )
{
	// The leading ulong is the TCKind value; each case takes only the parameters write_TypeCode
	// put after it.
	int kind = read_ulong( );

	switch (kind) {
		case _tk_sequence:
			return orb.create_sequence_tc( read_ulong( ), read_TypeCode( ) );
		case _tk_array:
			return orb.create_array_tc( read_ulong( ), read_TypeCode( ) );
		case _tk_string:
			return orb.create_string_tc( read_ulong( ) );
		case _tk_objref:
			return orb.create_interface_tc( read_string( ), read_string( ) );
		case _tk_alias:
			return orb.create_alias_tc( read_string( ), read_string( ), read_TypeCode( ) );
	}
	// Whatever is left below struct or above except has no parameters, so the ORB's shared
	// primitive code is used.
	if (kind < _tk_struct || kind > _tk_except)
		return orb.get_primitive_tc( from_int( kind ) );

	// Struct, union, enum and exception share an id and name prefix; a union then adds its
	// discriminator type and default index, -1 when there is none, before the member count.
	String id = read_string( ), name = read_string( );
	TypeCode discriminator = kind == _tk_union ? read_TypeCode( ) : null;
	int defaultIndex = kind == _tk_union ? read_long( ) : -1;
	String[] names = new String[read_ulong( )];
	StructMember[] members = new StructMember[names.length];
	UnionMember[] cases = new UnionMember[names.length];

	for (int i = 0; i < names.length; i++) {
		// The ORB takes labels only as its own anys.
		org.omg.CORBA.Any label = kind == _tk_union ? orb.create_any( ) : null;

		// The default member's label is read as an octet, the label type CORBA gives the default
		// case; every other label is read as the discriminator type.
		if (label != null)
			label.read_value( this, i == defaultIndex ? orb.get_primitive_tc( tk_octet ) : discriminator );
		names[i] = read_string( );
		// Enum members carry only a name, no type.
		TypeCode type = kind == _tk_enum ? null : read_TypeCode( );
		// Both member arrays are filled for every kind, and the kind below decides which one the
		// ORB receives.
		members[i] = new StructMember( names[i], type, null );
		cases[i] = new UnionMember( names[i], label, type, null );
	}
	if (kind == _tk_union)
		return orb.create_union_tc( id, name, discriminator, cases );
	if (kind == _tk_enum)
		return orb.create_enum_tc( id, name, names );
	return kind == _tk_struct ? orb.create_struct_tc( id, name, members ) : orb.create_exception_tc( id, name, members );
}
}
