package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 Object defining an Indefinite Length encoded value.
 */

public class ASN1IOUObject
{

	protected InputStream				input					= null;
	protected OutputStream				output					= null;
	protected ASN1Object				value					= null;
	protected int						tag, length				= 0;

	/**
	 * Bytes available right after the header; subtracting a later available() gives the content
	 * bytes consumed.
	 */
	protected int 						initialAvailable		= 0;
	protected int						componentCount			= 0;
	protected int						insignificantBits		= 0;

	protected boolean					dataRequested			= false;
	protected boolean					ended					= false;
	protected boolean					indefiniteLength 		= false;

	private boolean						dataRead				= false;


    protected ASN1IOUObject() { }

	/**
	 * Create an Indefinite length encoded ASN.1 Object.
	 */

	public ASN1IOUObject( InputStream in ) throws CoderException
	{
		try
		{
			input	= in;
			// Marks the start so getValue() can reset() and decode the whole element.
			input.mark( 0 );

			// The cast sign-extends, e.g. 0xa0 becomes -96, but the 0x1f and 0x20 masks still see
			// the low bits.
			tag		= (byte)input.read();
			length	= BERCoder.getLength( input );

			if ( length == -1 )
			{
				indefiniteLength = true;
			}
			initialAvailable = input.available();

			// Decoding a primitive consumes it and leaves the stream after it; a constructed one
			// stays at its contents for getNextComponent().
			if ( ( tag & 0x20 ) == 0 )
			{
				// Decode, if primitive (constructed have to wait
				// until indefinite ends encountered).
				getValue();
			}
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	public ASN1IOUObject( OutputStream out, ASNTag asnTag )
		throws CoderException
	{
		try
		{
			output	= out;

			tag		= asnTag.getTagValue();
			length	= 0;

			// Forces the constructed bit, as the 0x80 length octet only follows constructed
			// identifiers.
			output.write( (byte)( tag  | 0x20 ) );
			output.write( -128 );
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	/**
	 * Add a component to this ASN.1 Object.
	 */

	public void addComponent( ASN1Object obj )
		throws CoderException
	{
		// Components given after endIOU(), or to an object read from a stream, are dropped without
		// error.
		if ( ended == false && output != null )
		{
			BERCoder.encode( obj, output );
		}
	}

	/**
	 * End an Indefinite Length encoded ASN.1 Object.
	 */

	public void endIOU() throws CoderException
	{
		try
		{
			if ( ended == false && output != null )
			{
				output.write( 0 );
				output.write( 0 );
			}

			// Ensure the delimiter has been read
			if ( input != null && indefiniteLength )
			{
				byte b1 = (byte)input.read();
				byte b2 = (byte)input.read();
				// Accepts two zero bytes, or two reads that cast to -1, as at end of stream.
				if ( ( b1 != 0 || b2 != 0 ) &&
					 ( b1 != -1 || b2 != -1 ) )
				{
					throw new CoderException(
						"ASN1IOUObject.endIOU() - non null "
						+ "bytes read: " + b1 + " " + b2 );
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
	 * Returns the data value for this ASN.1 Object.
	 * Only OctetString and BitString.
	 */

	public byte[] getData() throws CoderException
	{
		try
		{
			// Set before the type checks, so hasData() can later report a definite length string
			// as used up.
			dataRequested = true;

			// Only allowed for OctetString and BitString
			if ( ( ( tag & 0x1f ) != ASN1.OCTET_STRING.getTagValue() ) &&
				 ( ( tag & 0x1f ) != ASN1.BIT_STRING.getTagValue() ) )
				return null;

			if ( input == null ) return null;

			if ( ( tag & 0x1f ) == ASN1.OCTET_STRING.getTagValue() )
			{
				// Get the next sub component if any
				if ( isConstructed() )
				{
					// Each call on a constructed OCTET STRING returns the next segment's bytes,
					// and null after the last.
					ASN1IOUObject nObject = getNextComponent();
					if ( nObject == null ) return null;
					return ((ASN1OctetString)nObject.getValue()).getValue();
				}
				else
				{
					dataRead = true;
					return ((ASN1OctetString)getValue()).getValue();
				}
			}
			else if ( ( tag & 0x1f ) == ASN1.BIT_STRING.getTagValue() )
			{
				ASN1BitString bitString = (ASN1BitString)getValue();
				insignificantBits = bitString.getNumberOfInsignificantBits();
				dataRead = true;
				return bitString.getValue();
			}

			return null;
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	/**
	 * Return the next component.
	 */

	public ASN1IOUObject getNextComponent() throws CoderException
	{
		try
		{
			if ( isConstructed() == false ) return null;
			if ( input == null ) return null;

			// Indefinite length ends at a 00 00 pair; definite length ends once initialAvailable -
			// available() reaches length, e.g. length 10, initialAvailable 50, available() 40.
			if ( length == -1 )
			{
				// Peeks two bytes; an end-of-contents pair is left unread for endIOU().
				input.mark( 2 );
				byte b1 = (byte)input.read();
				byte b2 = (byte)input.read();
				if ( ( b1 != 0 || b2 != 0 ) == false )
				{
					input.reset();
					return null;
				}
				input.reset();
			}
			else if ( ( initialAvailable - input.available() ) >= length )
			{
				return null;
			}
			componentCount++;
			// The child's constructor sets the stream's single mark, replacing the mark this
			// object set.
			return new ASN1IOUObject( input );
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}


	/**
	 * Return the next component, which is Explicit.
	 */

	public ASN1IOUObject getNextExplicitComponent() throws CoderException
	{
		try
		{
			if ( isConstructed() == false ) return null;
			if ( input == null ) return null;

			if ( length == -1 )
			{
				input.mark( 2 );
				byte b1 = (byte)input.read();
				byte b2 = (byte)input.read();
				if ( ( b1 != 0 || b2 != 0 ) == false )
				{
					input.reset();
					return null;
				}
				input.reset();
			}
			else if ( ( initialAvailable - input.available() ) >= length )
				return null;

			componentCount++;
			return new ASN1IOUExplicitObject( input );
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	/**
	 * Return the next implicit component, which can be CONSTRUCTED.
	 */

	public ASN1IOUObject getNextImplicitComponent( ASNTag implicitTag )
		throws CoderException
	{
		try
		{
			if ( isConstructed() == false ) return null;
			if ( input == null ) return null;

			if ( length == -1 )
			{
				input.mark( 2 );
				byte b1 = (byte)input.read();
				byte b2 = (byte)input.read();
				if ( ( b1 != 0 || b2 != 0 ) == false )
				{
					input.reset();
					return null;
				}
				input.reset();
			}
			else if ( ( initialAvailable - input.available() ) >= length )
				return null;

			componentCount++;
			return new ASN1IOUImplicitObject( input, implicitTag );
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	// Returns the number of insignificant bits in this bitstring, 0 if other type
	// getData() must have been successfully called to get this value.

	public int getNumberOfInsignificantBits()
	{
		return insignificantBits;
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

			// Back to the marked position
			input.reset();

			value = BERCoder.decode( input );

			return value;
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	/**
	 * Return true if there is more data.
	 */

	public boolean hasData() throws CoderException
	{
		try
		{
			if ( dataRead ) return false;

			// Only allowed for OctetString and BitString
			if ( ( ( tag & 0x1f ) != ASN1.OCTET_STRING.getTagValue() ) &&
				 ( ( tag & 0x1f ) != ASN1.BIT_STRING.getTagValue() ) )
				return false;

			if ( input == null ) return false;

			if ( length == -1 )
			{
				input.mark( 2 );
				byte b1 = (byte)input.read();
				byte b2 = (byte)input.read();
				if ( ( b1 != 0 || b2 != 0 ) == false )
				{
					input.reset();
					return false;
				}
				input.reset();
			}
			else if ( ( initialAvailable - input.available() ) >= length && dataRequested )
			{
				// For a definite length, the contents count as used up only after getData() has
				// been called.
				return false;
			}
			return true;
		}
		catch ( Exception e )
		{
			throw new CoderException( e );
		}
	}

	/**
	 * Check if an Indefinite Length ASN.1 Object is constructed i.e if it
	 *	can contain components.
	 */

	public boolean isConstructed()
	{
		return ( ( tag & 0x20 ) != 0 );
	}


	/**
	 * Check if an ASN.1 Object is encoded using indefinite length encoding.
	 */

	public boolean isIndefiniteLengthEncoded()
	{
		return indefiniteLength;
	}

}
