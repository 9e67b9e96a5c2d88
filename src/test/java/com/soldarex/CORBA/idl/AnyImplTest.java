/*
 * Unit tests for AnyImpl checking that values survive marshalling through both AnyImpl's own
 * output stream and the ORB's, and that constructed values copied through TypeCodeImpl reproduce
 * the ORB's bytes exactly. Shared fixtures are a long type, a two-label enum, and a struct of that
 * enum and a long array, while each test gets a fresh any. The helpers marshalled and constructed
 * are the two round trips most tests rely on.
 */
package com.soldarex.CORBA.idl;

import static org.junit.Assert.*;

import org.junit.Test;
import org.omg.CORBA.*;
import org.omg.CORBA.portable.*;

public class AnyImplTest
{
private static final ORB orb = ORB.init( new String[0], null );
private static final TypeCode longTc = orb.get_primitive_tc( TCKind.tk_long );
/**
 * structTc nests an enum and a fixed array, so copying it exercises the enum and array branches of
 * TypeCodeImpl.copy.
 */
private static final TypeCode enumTc = orb.create_enum_tc( "IDL:E:1.0", "E", new String[] { "X", "Y" } );
private static final TypeCode structTc = orb.create_struct_tc( "IDL:S:1.0", "S", new StructMember[] {
	new StructMember( "e", enumTc, null ), new StructMember( "l", orb.create_array_tc( 2, longTc ), null ) } );
private final AnyImpl any = new AnyImpl( orb );

private AnyImpl
marshalled( )
{
	// Writes the any to AnyImpl's own stream and reads it into a new any, then writes that one to
	// the ORB's stream and reads again, so each implementation reads the other's output; the last
	// copy must equal the original.
	AnyImpl back = any;

	for (OutputStream out : new OutputStream[] { any.create_output_stream( ), orb.create_output_stream( ) }) {
		back.write_value( out );
		back = new AnyImpl( orb );
		back.read_value( out.create_input_stream( ), any.type( ) );
	}
	assertTrue( back.equal( any ) );
	return back;
}

private void
constructed( TypeCode tc, java.util.function.Consumer<OutputStream> write ) throws java.io.IOException
{
	// The value is laid down by the ORB's stream, read into the any as type tc, and wrapped in a
	// second any by write_any and read_any; the inner any must reproduce the original bytes, so
	// copy and the TypeCode layout keep every byte.
	OutputStream theirs = orb.create_output_stream( ), mine = orb.create_output_stream( );

	write.accept( theirs );
	any.read_value( theirs.create_input_stream( ), tc );
	mine.write_any( any );
	any.insert_any( mine.create_input_stream( ).read_any( ) );
	assertArrayEquals( theirs.create_input_stream( ).readAllBytes( ), any.extract_any( ).create_input_stream( ).readAllBytes( ) );
}

@Test
public void
newAnyHoldsNullAndTypeDiscardsTheValue( )
{
	// A fresh any holds tk_null, and setting a type afterwards drops the stored 5, so the long
	// reads back as 0.
	assertEquals( TCKind.tk_null, marshalled( ).type( ).kind( ) );
	any.insert_long( 5 );
	any.type( longTc );
	assertEquals( 0, any.extract_long( ) );
}

@Test
public void
primitivesAndStringsSurviveMarshalling( )
{
	any.insert_short( (short) -2 );
	assertEquals( -2, marshalled( ).extract_short( ) );
	any.insert_ushort( (short) -3 );
	assertEquals( -3, marshalled( ).extract_ushort( ) );
	any.insert_long( -4 );
	assertEquals( -4, marshalled( ).extract_long( ) );
	// Unsigned kinds keep negative Java values as their bit patterns.
	any.insert_ulong( -5 );
	assertEquals( -5, marshalled( ).extract_ulong( ) );
	any.insert_longlong( -6 );
	assertEquals( -6, marshalled( ).extract_longlong( ) );
	any.insert_ulonglong( -7 );
	assertEquals( -7, marshalled( ).extract_ulonglong( ) );
	any.insert_float( 1.5f );
	assertEquals( 1.5f, marshalled( ).extract_float( ), 0 );
	any.insert_boolean( true );
	assertTrue( marshalled( ).extract_boolean( ) );
	any.insert_char( '\u00e9' );
	assertEquals( '\u00e9', marshalled( ).extract_char( ) );
	any.insert_octet( (byte) -1 );
	assertEquals( -1, marshalled( ).extract_octet( ) );
	any.insert_string( "s" );
	assertEquals( "s", marshalled( ).extract_string( ) );
	any.insert_double( -2.5 );
	assertEquals( -2.5, marshalled( ).extract_double( ), 0 );
	// Extracting the wrong kind, here a float from a double, is rejected with BAD_OPERATION.
	assertThrows( BAD_OPERATION.class, any::extract_float );
}

@Test
public void
typeCodesMarshal( )
{
	// A struct with a nested enum and array, a bounded string and an interface type each take a
	// different branch of write_TypeCode and read_TypeCode.
	for (TypeCode tc : new TypeCode[] { structTc, orb.create_string_tc( 9 ), orb.create_interface_tc( "IDL:I:1.0", "I" ) }) {
		any.insert_TypeCode( tc );
		assertTrue( marshalled( ).extract_TypeCode( ).equal( tc ) );
	}
}

@Test
public void
objectReferences( )
{
	org.omg.CORBA.Object ref = orb.string_to_object( "corbaloc::localhost:2809/Demo" );
	OutputStream out = orb.create_output_stream( );
	AnyImpl back = new AnyImpl( orb );

	any.insert_Object( ref );
	assertTrue( any.create_input_stream( ).read_Object( )._is_equivalent( ref ) );
	// A TypeCode with the base Object id is accepted and the reference survives an ORB stream,
	// while an unrelated interface id is refused.
	any.insert_Object( ref, orb.create_interface_tc( "IDL:omg.org/CORBA/Object:1.0", "Object" ) );
	any.write_value( out );
	back.read_value( out.create_input_stream( ), any.type( ) );
	assertTrue( back.extract_Object( )._is_equivalent( ref ) );
	assertThrows( BAD_OPERATION.class, ( ) -> any.insert_Object( ref, orb.create_interface_tc( "IDL:I:1.0", "I" ) ) );
}

@Test
public void
principalsNestedAnysAndCopies( )
{
	Any theirs = orb.create_any( );
	AnyImpl inner = new AnyImpl( orb );

	inner.insert_Principal( new Principal( ) { public byte[] name( ) { return new byte[] { 1, 2 }; } } );
	any.insert_any( inner );
	assertArrayEquals( new byte[] { 1, 2 }, any.extract_any( ).extract_Principal( ).name( ) );
	theirs.insert_long( 1 );
	// An ORB-made any is accepted both as a nested value and as the source of the copy
	// constructor.
	any.insert_any( theirs );
	assertEquals( 1, marshalled( ).extract_any( ).extract_long( ) );
	assertTrue( new AnyImpl( orb, any ).equal( any ) );
	assertEquals( 1, new AnyImpl( orb, theirs ).extract_long( ) );
}

@Test
public void
streamablesAndHelpersReadBackTheSameTwice( )
{
	OutputStream out = any.create_output_stream( );

	any.insert_Streamable( new LongSeqHolder( new int[] { 1, 2 } ) );
	// Two extractions must give equal arrays, so extracting must not consume the stored value.
	assertArrayEquals( LongSeqHelper.extract( any ), LongSeqHelper.extract( any ) );
	any.type( LongSeqHelper.type( ) );
	// The leading long pushes the sequence to offset 4, and reading it first leaves the cursor
	// mid-buffer, so read_value must start at the current position rather than at the buffer
	// start.
	out.write_long( 9 );
	LongSeqHelper.write( out, new int[] { 3 } );
	InputStream in = out.create_input_stream( );
	in.read_long( );
	any.read_value( in, LongSeqHelper.type( ) );
	assertArrayEquals( new int[] { 3 }, LongSeqHelper.extract( any ) );
}

@Test
public void
constructedValuesKeepTheOrbsBytes( ) throws java.io.IOException
{
	Any one = orb.create_any( ), zero = orb.create_any( );

	one.insert_long( 1 );
	zero.insert_octet( (byte) 0 );
	// Member a has label 1 and is an alias of long; b's octet 0 label makes it the default case, a
	// string.
	TypeCode unionTc = orb.create_union_tc( "IDL:U:1.0", "U", longTc, new UnionMember[] {
		new UnionMember( "a", one, orb.create_alias_tc( "IDL:A:1.0", "A", longTc ), null ), new UnionMember( "b", zero, orb.create_string_tc( 0 ), null ) } );
	// Discriminator 1 selects a, so the long 5 follows.
	constructed( unionTc, o -> { o.write_long( 1 ); o.write_long( 5 ); } );
	// Discriminator 7 matches no label, so the default b follows as a string.
	constructed( unionTc, o -> { o.write_long( 7 ); o.write_string( "b" ); } );
	// Exception holding a sequence of structTc: the id, sequence length 1, enum ordinal 1, then
	// the array longs 2 and 3.
	constructed( orb.create_exception_tc( "IDL:X:1.0", "X", new StructMember[] { new StructMember( "s", orb.create_sequence_tc( 0, structTc ), null ) } ),
	             o -> { o.write_string( "IDL:X:1.0" ); o.write_ulong( 1 ); o.write_ulong( 1 ); o.write_long( 2 ); o.write_long( 3 ); } );
}

@Test
public void
enumsCompareByOrdinal( )
{
	AnyImpl other = new AnyImpl( orb );
	OutputStream out = orb.create_output_stream( );

	// Ordinals 1 and 0 are read into any and other in turn, so they differ, until other re-reads
	// any's own stream.
	out.write_ulong( 1 );
	out.write_ulong( 0 );
	InputStream in = out.create_input_stream( );
	any.read_value( in, enumTc );
	other.read_value( in, enumTc );
	assertFalse( any.equal( other ) );
	other.read_value( any.create_input_stream( ), enumTc );
	assertTrue( any.equal( other ) );
	// Same ordinal under tk_ulong, so equality also requires matching TypeCodes.
	other.insert_ulong( 1 );
	assertFalse( any.equal( other ) );
}

@Test
public void
valueInsertedAfterAStreamedOneMarshalsItself( )
{
	// An insert after a streamable replaces it, so both the any's input stream and marshalling see
	// the long 7.
	any.insert_Streamable( new LongSeqHolder( new int[] { 1 } ) );
	any.insert_long( 7 );
	assertEquals( 7, any.create_input_stream( ).read_long( ) );
	assertEquals( 7, marshalled( ).extract_long( ) );
}
}
