/*
 * Implements a CORBA Any that pairs a TypeCode with its value, held in one of three slots: numeric
 * kinds as bits in a long, strings, TypeCodes and object references in an Object field, and the
 * kinds flagged in isStreamed as an encoded CDR input stream. Each inserter sets the TypeCode and
 * one slot. Each extractor first demands an exact TypeCode match, then decodes its slot.
 * read_value fills the slots from a stream; create_input_stream and write_value go the other way,
 * replaying a dup of the stored stream or marshalling the slots through TCUtility. Inserts leave
 * the other slots as they were, and only type(TypeCode) clears all three.
 */
package com.soldarex.CORBA.idl;

import com.soldarex.CORBA.iiop.CDRInputStream;
import com.soldarex.CORBA.iiop.CDROutputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public final class AnyImpl extends org.omg.CORBA.Any
{
/**
 * Drives every branch in this class; the constructor starts it as tk_null.
 */
private TypeCode typeCode;

private org.omg.CORBA.ORB orb;



/**
 * Read only while the current kind is streamed. Readers always take a dup() so the stored read
 * position never moves and repeated extracts see the same data.
 */
private CDRInputStream stream;
/**
 * Numeric bits: a double as its raw long bits, a float as its int bits, a boolean as 1 or 0, and
 * smaller integers sign-extended.
 */
private long value;
/**
 * Holds the reference kinds, and is also passed to and from TCUtility when marshalling.
 */
private Object object;
private static final int DEFAULT_BUFFER_SIZE = 32;

/**
 * Indexed by TCKind value with length _tk_value, so a kind at or above that index fails with an
 * array index error. Flagged kinds are kept in the stream slot, and all others in value or object.
 */
static boolean[] isStreamed = new boolean[TCKind._tk_value];
  static {
    isStreamed[TCKind._tk_any] = true;
    isStreamed[TCKind._tk_union] = true;
    isStreamed[TCKind._tk_enum] = true;
    isStreamed[TCKind._tk_Principal] = true;
    isStreamed[TCKind._tk_alias] = true;
    isStreamed[TCKind._tk_struct] = true;
    isStreamed[TCKind._tk_except] = true;
    isStreamed[TCKind._tk_sequence] = true;
    isStreamed[TCKind._tk_array] = true;
  }

public
AnyImpl( org.omg.CORBA.ORB theOrb )
{
	orb = theOrb;
	typeCode = orb.get_primitive_tc( TCKind.tk_null );
}

/**
 * For another AnyImpl the slots are copied and the stream is duplicated, so reads on the copy
 * never move the source's position. Any other Any is decoded again from its own input stream.
 */
AnyImpl(org.omg.CORBA.ORB theOrb, Any other) {
	this(theOrb);

	if (other instanceof AnyImpl) {
	        AnyImpl implOther = (AnyImpl) other;

		typeCode = implOther.typeCode;
		value = implOther.value;
		object = implOther.object;

		if (implOther.stream != null)
			stream = implOther.stream.dup();
	} else {
		read_value(other.create_input_stream(), other.type());
	}
}

public org.omg.CORBA.portable.InputStream
create_input_stream( )
{
	org.omg.CORBA.portable.InputStream rval;

	// The kind check matters because a stream left from an earlier streamed insert survives later
	// primitive inserts. Otherwise the slots are marshalled into a fresh buffer.
	if (stream != null && isStreamed[typeCode.kind().value()])
		rval = stream.dup();
	else {
		CDROutputStream out = new CDROutputStream( orb );

		TCUtility.marshalIn( out, typeCode.kind().value(), value, object );
		rval = out.create_input_stream();
	}

	return rval;
}

public org.omg.CORBA.portable.OutputStream
create_output_stream( )
{
	return new AnyOutputStream( orb, DEFAULT_BUFFER_SIZE );
}

public boolean
equal( org.omg.CORBA.Any a )
{
	// A TypeCode mismatch returns false here, before any extractor could throw BAD_OPERATION.
	if (!typeCode.equal(a.type()))
		return false;

	switch (typeCode.kind().value()) {
		case TCKind._tk_null:
		case TCKind._tk_void:
			return true;

		case TCKind._tk_short:
			return (extract_short() == a.extract_short());

		case TCKind._tk_long:
			return (extract_long() == a.extract_long());

		case TCKind._tk_ushort:
			return (extract_ushort() == a.extract_ushort());

		case TCKind._tk_ulong:
			return (extract_ulong() == a.extract_ulong());

		case TCKind._tk_float:
			// Compared with ==, so a stored NaN is never equal to itself, while 0.0 and -0.0
			// compare equal.
			return (extract_float() == a.extract_float());

		case TCKind._tk_double:
			return (extract_double() == a.extract_double());

		case TCKind._tk_boolean:
			return (extract_boolean() == a.extract_boolean());

		case TCKind._tk_char:
			return (extract_char() == a.extract_char());

		case TCKind._tk_octet:
			return (extract_octet() == a.extract_octet());

		case TCKind._tk_any:
			return (extract_any().equal(a.extract_any()));

		case TCKind._tk_TypeCode:
			return (extract_TypeCode().equal(a.extract_TypeCode()));

		case TCKind._tk_Principal:
		case TCKind._tk_objref:
		case TCKind._tk_struct:
		case TCKind._tk_union:
			throw new org.omg.CORBA.NO_IMPLEMENT();

		case TCKind._tk_enum:
			// An enum is compared by the long ordinal read first from each Any's stream.
			return (create_input_stream().read_long() ==
			        a.create_input_stream().read_long());

		case TCKind._tk_string:
			return extract_string().equals(a.extract_string());

		case TCKind._tk_sequence:
		case TCKind._tk_array:
		case TCKind._tk_except:
		case TCKind._tk_alias:
			throw new org.omg.CORBA.NO_IMPLEMENT();

		case TCKind._tk_longlong:
			return (extract_longlong() == a.extract_longlong());

		case TCKind._tk_ulonglong:
			return (extract_ulonglong() == a.extract_ulonglong());

		case TCKind._tk_longdouble:
		case TCKind._tk_wchar:
		case TCKind._tk_wstring:
			throw new org.omg.CORBA.NO_IMPLEMENT();
	}
	// Reached only by kinds that no case lists.
	return false;
}

public org.omg.CORBA.Object
extract_Object( )
{
	org.omg.CORBA.Object rval = null;

	try {
		rval = (org.omg.CORBA.Object)object;
		
		// The empty branch accepts the generic Object id, or a reference whose _is_a confirms the
		// id. Any exception, including a failed cast, a null reference or id() on a non-object
		// kind, becomes BAD_OPERATION.
		if (typeCode.id().equals("IDL:omg.org/CORBA/Object:1.0") ||
		    rval._is_a(typeCode.id()))
		;
		else
			throw new org.omg.CORBA.BAD_OPERATION();
	} catch (Exception e) {
		throw new org.omg.CORBA.BAD_OPERATION();
	}

	return rval;
}

public org.omg.CORBA.Principal
extract_Principal( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_Principal)))
		throw new org.omg.CORBA.BAD_OPERATION();

	// Reading from a dup keeps the stored position fixed, so each extraction sees the same
	// Principal.
	return stream.dup().read_Principal();
}

public TypeCode
extract_TypeCode( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_TypeCode)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (TypeCode)object;
}

public Any
extract_any( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_any)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return stream.dup().read_any();
}

public boolean
extract_boolean( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_boolean)))
		throw new org.omg.CORBA.BAD_OPERATION();

	// Any nonzero bits count as true.
	return value != 0;
}

public char
extract_char( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_char)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (char)value;
}

public double
extract_double( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_double)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return Double.longBitsToDouble(value);
}

public float
extract_float( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_float)))
		throw new org.omg.CORBA.BAD_OPERATION();

	// Only the low 32 bits are reinterpreted, matching what insert_float stored.
	return Float.intBitsToFloat((int) value);
}

public int
extract_long( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_long)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (int) value;
}

public long
extract_longlong( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_longlong)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (value);
}

public byte
extract_octet( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_octet)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (byte)value;
}

public short
extract_short( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_short)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (short)value;
}

public String
extract_string( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_string)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (String)object;
}

public int
extract_ulong( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_ulong)))
		throw new org.omg.CORBA.BAD_OPERATION();

	// The unsigned value comes back in the same bits as the signed Java type. For example, ulong
	// 4294967295 returns -1.
	return (int) value;
}

public long
extract_ulonglong( )
{
	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_ulonglong)))
		throw new org.omg.CORBA.BAD_OPERATION();

	return (value);


}

public short extract_ushort( ) {

	if (!typeCode.equal(orb.get_primitive_tc(TCKind.tk_ushort)))
		throw new org.omg.CORBA.BAD_OPERATION();

	// insert_ushort stored the short sign-extended, so this cast restores the original bits. For
	// example, 65535 comes back as (short)-1.
	return (short)value;
}

public char
extract_wchar( )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

public String
extract_wstring( )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

public void
insert_Object( org.omg.CORBA.Object a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_objref);
	object = a;
}

public void
insert_Object( org.omg.CORBA.Object a, TypeCode b )
{
	try {
		if (b.id().equals("IDL:omg.org/CORBA/Object:1.0") ||
		    a._is_a(b.id())) {
			typeCode = TypeCodeImpl.convertToNative( orb, b );
			object = a;
		} else
			throw new org.omg.CORBA.BAD_OPERATION();
	} catch (Exception e) {
		throw new org.omg.CORBA.BAD_OPERATION();
	}
}

public void
insert_Principal( org.omg.CORBA.Principal a )
{
	// Routed through a stream so the Principal ends up in the stream slot, where extract_Principal
	// reads it.
	AnyOutputStream out = new AnyOutputStream( orb );

	out.write_Principal( a );
	read_value( out.create_input_stream( ),
	            orb.get_primitive_tc( TCKind.tk_Principal ) );
}

public void
insert_Streamable( org.omg.CORBA.portable.Streamable a )
{
	AnyOutputStream out = new AnyOutputStream( orb );

	// The Streamable encodes itself, and read_value then stores that encoding under the kind of
	// its _type().
	a._write( out );
	read_value( out.create_input_stream( ), a._type( ) );
}

public void
insert_TypeCode( TypeCode a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_TypeCode);
	object = a;
}

public void
insert_any( org.omg.CORBA.Any a )
{
	AnyOutputStream out = new AnyOutputStream( orb );

	// The nested Any's TypeCode and value are encoded together, so extract_any can read both back
	// with read_any.
	out.write_any( a );
	read_value( out.create_input_stream( ),
	            orb.get_primitive_tc( TCKind.tk_any ) );
}

public void
insert_boolean( boolean a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_boolean);
	value = a ? 1 : 0;
}

public void insert_char( char a )
{

	typeCode = orb.get_primitive_tc(TCKind.tk_char);
	value = a;
}

public void
insert_double( double a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_double);
	value = Double.doubleToLongBits(a);
}

public void
insert_float( float a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_float);
	value = Float.floatToIntBits(a);
}

public void
insert_long( int a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_long);
	value = a;
}

public void
insert_longlong( long a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_longlong);
	value = a;
}

public void
insert_octet( byte a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_octet);
	value = a;
}

public void
insert_short( short a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_short);
	value = a;
}

public void
insert_string( String a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_string);
	object = a;
}

public void
insert_ulong( int a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_ulong);
	value = a;
}

public void
insert_ulonglong( long a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_ulonglong);
	value = a;
}

public void
insert_ushort( short a )
{
	typeCode = orb.get_primitive_tc(TCKind.tk_ushort);
	value = a;
}

public void
insert_wchar( char a )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

public void
insert_wstring( String a )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

/** Value types lie outside the kinds 0 to 28 handled here. */
public java.io.Serializable
extract_Value( )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

public void
insert_Value( java.io.Serializable a )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

public void
insert_Value( java.io.Serializable a, TypeCode b )
{
	throw new org.omg.CORBA.NO_IMPLEMENT();
}

public void
read_value( org.omg.CORBA.portable.InputStream in, TypeCode tc )
{
	// Converts to the native TypeCode, which the TypeCodeImpl casts for copy depend on.
	typeCode = TypeCodeImpl.convertToNative(orb, tc);
	int kind = typeCode.kind().value();

	if (isStreamed[kind]) {
        	// An AnyInputStream from this same ORB is kept as is, with no copy, so this Any shares
        	// that stream object with the caller. An AnyInputStream from another ORB falls
        	// through, and its stream reference is replaced by the copy below.
        	if (in instanceof AnyInputStream) {
		        stream = (CDRInputStream)in;

        		if (stream.getORB() == orb)
        			return;
        	}

		// copy re-encodes exactly one value of this type, so the stored stream holds only this
		// Any's data, in a buffer of this ORB.
		CDROutputStream out = new CDROutputStream(orb);
		((TypeCodeImpl)typeCode).copy(in, out);
		stream = (CDRInputStream)out.create_input_stream();

	} else {
		// One-element arrays act as out-parameters for unmarshalIn, and the current object is
		// passed in with them.
		Object tmpObject[] = new Object[1];
		tmpObject[0] = object;

		long tmpValue[] = new long[1];
		TCUtility.unmarshalIn(in, kind, tmpValue, tmpObject);
		value = tmpValue[0];
		object = tmpObject[0];
		// Dropping the stream stops create_input_stream and write_value from replaying stale
		// encoded data.
		stream = null;
	}
}

public TypeCode
type( )
{
	return typeCode;
}

public void
type( TypeCode a )
{
	// Resets every slot, so a numeric extract right after this call yields zero until read_value
	// fills the value.
	typeCode = TypeCodeImpl.convertToNative( orb, a );

	stream = null;
	value = 0;
	object = null;
}

public void
write_value( org.omg.CORBA.portable.OutputStream out )
{
	// Uses the same choice as create_input_stream, and reads from a dup so the stored stream can
	// be written again later.
	if (stream != null && isStreamed[typeCode.kind().value()])
		((TypeCodeImpl)typeCode).copy(stream.dup(), out);
	else
		TCUtility.marshalIn(out, typeCode.kind().value(), value, object);
}
}
