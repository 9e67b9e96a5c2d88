/*
 * Inserts a long, a string and a long sequence into an AnyImpl and prints each one read back, the
 * sequence through the any's input stream.
 */
import org.omg.CORBA.*;

public class Example
{
public static void
main( String[] args )
{
	com.soldarex.CORBA.idl.AnyImpl any = new com.soldarex.CORBA.idl.AnyImpl( ORB.init( args, null ) );

	any.insert_long( 42 );
	System.out.println( any.extract_long( ) );
	any.insert_string( "hello" );
	System.out.println( any.extract_string( ) );
	any.insert_Streamable( new LongSeqHolder( new int[] { 1, 2, 3 } ) );
	System.out.println( java.util.Arrays.toString( LongSeqHelper.read( any.create_input_stream( ) ) ) );
}
}
