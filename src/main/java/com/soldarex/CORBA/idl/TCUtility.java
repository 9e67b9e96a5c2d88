/*
 * Moves one primitive, string, TypeCode or object-reference value between a CDR stream and a pair
 * of holders: a long for the numeric kinds and an Object for the reference kinds. Floats and
 * doubles travel as their raw IEEE bit patterns in the long, and booleans as 0 or 1, so
 * unmarshalIn followed by marshalIn round-trips exactly. A kind neither switch lists is ignored:
 * nothing is read or written.
 */
package com.soldarex.CORBA.idl;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import static org.omg.CORBA.TCKind.*;

/** The kinds that AnyImpl keeps in value and object, not as a stream. */
final class TCUtility
{
/**
 * Narrows value to the kind's width before writing; for tk_float only the low 32 bits are used, as
 * the float's bit pattern.
 */
static void
marshalIn( OutputStream out, int kind, long value, Object object )
{
	switch (kind) {
		case _tk_short: case _tk_ushort: out.write_short( (short) value ); break;
		case _tk_long: case _tk_ulong: out.write_long( (int) value ); break;
		case _tk_longlong: case _tk_ulonglong: out.write_longlong( value ); break;
		case _tk_float: out.write_float( Float.intBitsToFloat( (int) value ) ); break;
		case _tk_double: out.write_double( Double.longBitsToDouble( value ) ); break;
		case _tk_boolean: out.write_boolean( value != 0 ); break;
		case _tk_char: out.write_char( (char) value ); break;
		case _tk_octet: out.write_octet( (byte) value ); break;
		case _tk_string: out.write_string( (String) object ); break;
		case _tk_TypeCode: out.write_TypeCode( (org.omg.CORBA.TypeCode) object ); break;
		case _tk_objref: out.write_Object( (org.omg.CORBA.Object) object ); break;
	}
}

/**
 * Results come back through the one-element arrays; signed reads sign-extend, so octet 0xFF is
 * stored as -1 and marshalIn's byte cast restores the same byte.
 */
static void
unmarshalIn( InputStream in, int kind, long[] value, Object[] object )
{
	switch (kind) {
		case _tk_short: case _tk_ushort: value[0] = in.read_short( ); break;
		case _tk_long: case _tk_ulong: value[0] = in.read_long( ); break;
		case _tk_longlong: case _tk_ulonglong: value[0] = in.read_longlong( ); break;
		case _tk_float: value[0] = Float.floatToIntBits( in.read_float( ) ); break;
		case _tk_double: value[0] = Double.doubleToLongBits( in.read_double( ) ); break;
		case _tk_boolean: value[0] = in.read_boolean( ) ? 1 : 0; break;
		case _tk_char: value[0] = in.read_char( ); break;
		case _tk_octet: value[0] = in.read_octet( ); break;
		case _tk_string: object[0] = in.read_string( ); break;
		case _tk_TypeCode: object[0] = in.read_TypeCode( ); break;
		case _tk_objref: object[0] = in.read_Object( ); break;
	}
}
}
