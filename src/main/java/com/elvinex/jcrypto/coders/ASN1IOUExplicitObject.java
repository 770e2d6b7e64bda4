package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 Explicit Indefinite Length Object.
 */

public class ASN1IOUExplicitObject extends ASN1IOUObject
{

	private byte		explicitTagNumber=0;


	/**
	 * Create an ASN1IOUExplicitObject from an encoded stream.
	 */

	public ASN1IOUExplicitObject( InputStream in ) throws CoderException
	{
		try
		{
			input	= in;
			// Marks the start of the encoding so getValue() can reset() and decode it from the
			// outer tag.
			input.mark( 0 );

			// Only the low five bits of the outer identifier octet are kept as the explicit tag
			// number.
			explicitTagNumber = (byte)( 0x1f & (byte)input.read() );
			// This outer length is overwritten by the inner length below; only the inner one
			// decides indefiniteLength.
			length = BERCoder.getLength( input );

			// get the inner tag
			tag = (byte)input.read();
			length = BERCoder.getLength( input );

			if ( length == -1 )
			{
				indefiniteLength = true;
			}
			initialAvailable = input.available();
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
    }

	public ASN1IOUExplicitObject( OutputStream out, ASNTag header, int tagNumber )
		throws CoderException
	{
		try
		{
			output = out;

			tag = ASN1.CONTEXT_SPECIFIC.getTagValue();
			explicitTagNumber = (byte)tagNumber;
			length			= 0;

			// Context-specific constructed identifier, e.g. tag number 3 gives 0xa3.
			output.write( (byte)( 0xa0 | ( tagNumber & 0x1f ) ) );

			// write(-128) emits 0x80, the indefinite length octet.
			output.write( -128 );

			// The inner tag gets the constructed bit because its length is also written as
			// indefinite.
			output.write( (byte)header.getTagValue() | 0x20 );
			output.write( -128 );
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	/**
	 * End an Indefinite Length encoded explicit object.
	 */

	public void endIOU() throws CoderException
	{
		try
		{
			if ( ended == false && output != null )
			{
				// Two end-of-contents pairs close the inner encoding and then the outer one.
				output.write( 0 );
				output.write( 0 );
				output.write( 0 );
				output.write( 0 );
			}
			// Ensure the delimiter has been read
			if ( input  != null && indefiniteLength )
			{
				int b1 = input.read();
				int b2 = input.read();
				int b3 = input.read();
				int b4 = input.read();
				// A read at end of stream returns -1, which also fails this check.
				if ( (byte)b1 != 0 ||
					 (byte)b2 != 0 ||
					 (byte)b3 != 0 ||
					 (byte)b4 != 0 )
				{
					throw new ASN1Exception(
						"ASNIOUExplicitObject.endIOU() - non null bytes read." );
				}
			}
			ended = true;
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}
	/**
	 * Returns the ASN.1 Object that the value of this tag represents
	 */

	public ASN1Object getValue() throws CoderException
	{
		try
		{
			if ( input == null ) return null;
			if ( value != null ) return value;

			// Back to the start of the encoding
			input.reset();

			// skip the explicit tag and its length
			input.read();
			BERCoder.getLength( input );

			value = DERCoder.decodeExplicit( BERCoder.decode( input ) );
			value.setExplicit( explicitTagNumber );

			return value;
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

}
