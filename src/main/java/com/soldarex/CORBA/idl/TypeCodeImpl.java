/*
 * Wraps an ORB TypeCode and passes every query to it, adding copy, which walks the type and moves
 * one value of it from an input stream to an output stream without building Java objects for it.
 * convertToNative wraps a foreign TypeCode once, and the private copy overload uses it so that
 * member, content and discriminator types recurse through the same walk. Leaf kinds go through
 * TCUtility, and BadKind or Bounds from a malformed type surface as BAD_TYPECODE.
 */
package com.soldarex.CORBA.idl;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import static org.omg.CORBA.TCKind.*;

/** An any's TypeCode: the ORB's, with copy to move a value of it between streams. */
public final class TypeCodeImpl extends TypeCode
{
/**
 * Used to build the discriminator any and to wrap nested types during copy.
 */
private final org.omg.CORBA.ORB orb;
private final TypeCode tc;

private
TypeCodeImpl( org.omg.CORBA.ORB theOrb, TypeCode theTc )
{
	orb = theOrb;
	tc = theTc;
}

public static TypeCode
convertToNative( org.omg.CORBA.ORB orb, TypeCode tc )
{
	// An already-wrapped code comes back as is, so wrappers never nest.
	return tc instanceof TypeCodeImpl ? tc : new TypeCodeImpl( orb, tc );
}

public void
copy( InputStream in, OutputStream out )
{
	int kind = kind( ).value( );

	try {
		switch (kind) {
			// An exception value starts with its repository id string, then falls through to copy
			// its members exactly like a struct.
			case _tk_except:
				out.write_string( in.read_string( ) );
			case _tk_struct:
				for (int i = 0; i < member_count( ); i++)
					copy( member_type( i ), in, out );
				break;
			case _tk_union:
				AnyImpl discriminator = new AnyImpl( orb );
				// Starts at the default index, -1 when there is none, and the loop below replaces
				// it with the last member whose label equals the discriminator; the default's own
				// label is skipped because it is only a placeholder octet. With labels a=1 and b
				// as default, discriminator 7 matches nothing, so b is copied; with no default and
				// no match, nothing follows the discriminator.
				int member = default_index( );

				// The discriminator is held in an any so it can be written ahead of the branch and
				// compared with each member label.
				discriminator.read_value( in, discriminator_type( ) );
				discriminator.write_value( out );
				for (int i = 0; i < member_count( ); i++)
					if (i != default_index( ) && discriminator.equal( member_label( i ) ))
						member = i;
				if (member >= 0)
					copy( member_type( member ), in, out );
				break;
			case _tk_enum:
				out.write_ulong( in.read_ulong( ) );
				break;
			case _tk_sequence:
			case _tk_array:
				// Arrays take their fixed length from the type, while sequences carry it in the
				// stream and must write it back before the elements.
				int length = kind == _tk_array ? length( ) : in.read_ulong( );

				if (kind == _tk_sequence)
					out.write_ulong( length );
				for (int i = 0; i < length; i++)
					copy( content_type( ), in, out );
				break;
			case _tk_alias:
				copy( content_type( ), in, out );
				break;
			case _tk_any:
				out.write_any( in.read_any( ) );
				break;
			case _tk_Principal:
				out.write_Principal( in.read_Principal( ) );
				break;
			// Every remaining kind is handled as a leaf held in a long or an Object.
			default:
				long[] value = new long[1];
				Object[] object = new Object[1];

				TCUtility.unmarshalIn( in, kind, value, object );
				TCUtility.marshalIn( out, kind, value[0], object[0] );
		}
	} catch (BadKind | Bounds e) {
		throw new org.omg.CORBA.BAD_TYPECODE( );
	}
}

private void
copy( TypeCode type, InputStream in, OutputStream out )
{
	((TypeCodeImpl) convertToNative( orb, type )).copy( in, out );
}

public boolean
equal( TypeCode other ) { return tc.equal( other ); }

public boolean
equivalent( TypeCode other ) { return tc.equivalent( other ); }

public TypeCode
get_compact_typecode( ) { return tc.get_compact_typecode( ); }

public org.omg.CORBA.TCKind
kind( ) { return tc.kind( ); }

public String
id( ) throws BadKind { return tc.id( ); }

public String
name( ) throws BadKind { return tc.name( ); }

public int
member_count( ) throws BadKind { return tc.member_count( ); }

public String
member_name( int index ) throws BadKind, Bounds { return tc.member_name( index ); }

public TypeCode
member_type( int index ) throws BadKind, Bounds { return tc.member_type( index ); }

public org.omg.CORBA.Any
member_label( int index ) throws BadKind, Bounds { return tc.member_label( index ); }

public TypeCode
discriminator_type( ) throws BadKind { return tc.discriminator_type( ); }

public int
default_index( ) throws BadKind { return tc.default_index( ); }

public int
length( ) throws BadKind { return tc.length( ); }

public TypeCode
content_type( ) throws BadKind { return tc.content_type( ); }

public short
fixed_digits( ) throws BadKind { return tc.fixed_digits( ); }

public short
fixed_scale( ) throws BadKind { return tc.fixed_scale( ); }

public short
member_visibility( int index ) throws BadKind, Bounds { return tc.member_visibility( index ); }

public short
type_modifier( ) throws BadKind { return tc.type_modifier( ); }

public TypeCode
concrete_base_type( ) throws BadKind { return tc.concrete_base_type( ); }
}
