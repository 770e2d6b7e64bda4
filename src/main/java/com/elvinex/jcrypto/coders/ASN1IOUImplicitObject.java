package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 Implicit Indefinite Length Object.
 */

public class ASN1IOUImplicitObject extends ASN1IOUObject
{

	private byte	tagNumber	= 0;

	private ASNTag	implicitTag;

	/**
	 * Create an ASN1IOUImplicitObject from an encoded stream.
	 */

	public ASN1IOUImplicitObject( InputStream in, ASNTag asnTag )
		throws CoderException
	{
		try
		{
			input	= in;
			input.mark( 0 );

			byte firstByte
				= (byte)input.read();

			// Value of the supplied tag plus the constructed bit taken from the stream, e.g. tag
			// value 0x04 with first byte 0xa1 gives 0x24.
			tag = asnTag.getTagValue() | ( 0x20 & firstByte );
			implicitTag = asnTag;
			tagNumber	= (byte)( firstByte & 0x1f );
			length		= BERCoder.getLength( input );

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

	public ASN1IOUImplicitObject( OutputStream out, int tagNum )
		throws CoderException
	{
		try
		{
			output		= out;

			tag			= ASN1.CONTEXT_SPECIFIC.getTagValue();
			tagNumber	= (byte)tagNum;
			length		= 0;

			// Only one header is written, so the two zero bytes of the inherited endIOU() close
			// it.
			output.write( (byte)( 0xa0 | ( tagNum & 0x1f ) ) );
			output.write( -128 );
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
			if ( input == null	) return null;
			if ( value != null )  return value;

			// Back to the start of the encoding
			input.reset();

			// Skip the tag value
			input.read();

			// Reads the length and contents after the skipped identifier, decoding them as
			// implicitTag.
			value = DERCoder.decodeImplicit( input, implicitTag );
			value.setImplicit( tagNumber );

			return value;
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}
}
