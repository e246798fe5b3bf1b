package com.zalsania.netx.tools.hboot.sign;

import com.zalsania.netx.tools.hboot.parser.HBootImageParser;
import com.zalsania.netx.tools.hboot.parser.HBootImageParserException;
import com.zalsania.netx.tools.hboot.parser.model.AsigChunk;
import com.zalsania.netx.tools.hboot.parser.model.HBootChunk;
import com.zalsania.netx.tools.hboot.parser.model.HtblChunk;
import com.zalsania.netx.tools.hboot.parser.model.usip.UsipChunk;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * Validates if a file is signed or not.
 */
public class SignedFileValidator
{
	/**
	 * Extensions are matched in lower case; files with any other extension are reported as not
	 * signed without being read.
	 */
	public static final Set<String> SUPPORTED_FILE_FORMATS = Collections
		.unmodifiableSet(new HashSet<String>(Arrays.asList("hwc", "mwc", "bin", "nxi", "nxe", "mxf",
				"nai", "nae", "usp", "nxs")));

	private SignedFileValidator()
	{

	}

	/**
	 * Check if a file is signed or not. If the file is a security signed chunk file, it is signed.
	 *
	 * @param file the file which will be checked
	 * @return true if file is signed, false if file is not signed
	 */
	public static boolean isSigned(File file)
	{
		// Only parser exceptions are caught; other runtime exceptions from parsing still reach the
		// caller.
		try
		{
			if (file == null)
			{
				return false;
			}

			final String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();

			if (!SUPPORTED_FILE_FORMATS.contains(extension))
			{
				return false;
			}

			// NXS files are checked by their header only, without parsing chunks
			if (extension.equalsIgnoreCase("nxs"))
			{
				// A readable NXS header alone counts as signed.
				if (HBootImageParser.getNXSHeader(file) != null)
				{
					return true;
				}
				return false;
			}

			final List<HBootChunk> chunks = HBootImageParser.parse(file);

			if (extension.equalsIgnoreCase("usp"))
			{
				// A USP file counts as signed unless some USIP chunk lacks a signature, so a file
				// with no USIP chunk at all also counts as signed.
				for (HBootChunk chunk : chunks)
				{
					if (chunk instanceof UsipChunk)
					{
						if (((UsipChunk)chunk).getSignature() == null)
						{
							return false;
						}
					}
				}
			}
			else
			{
				// For other formats, at least one HTBL or ASIG chunk marks the file as signed.
				final List<HBootChunk> signatureChunks = chunks
					.stream()
					.filter(c -> (c instanceof HtblChunk) || (c instanceof AsigChunk))
					.collect(Collectors.toList());

				// If there were no signature chunks in the file, the file is not signed.
				if (signatureChunks.isEmpty())
				{
					return false;
				}
			}
		}
		catch (HBootImageParserException e)
		{
			// Errors while parsing are counted as if the file is not signed.
			return false;
		}

		return true;
	}

	/**
	 * Check if a file is signed or not. If the file is a security signed chunk one way or another,
	 * it is signed.
	 *
	 * @param filecontent full data of file
	 * @param extension the file extension
	 * @return true if file is signed, false if file is not signed
	 */
	public static boolean isSigned(byte[] filecontent, String extension)
	{
		// Same rules as the file variant, but the extension is given by the caller and may be in
		// any case.
		try
		{
			if (filecontent == null || extension == null)
			{
				return false;
			}

			// A null extension returns false before reaching this lookup, so toLowerCase is never
			// called on null.
			if (!SUPPORTED_FILE_FORMATS.contains(extension.toLowerCase()))
			{
				return false;
			}

			// NXS files are checked by their header only, without parsing chunks
			if (extension.equalsIgnoreCase("nxs"))
			{
				if (HBootImageParser.getNXSHeader(filecontent) != null)
				{
					return true;
				}
				return false;
			}

			final List<HBootChunk> chunks = HBootImageParser.parse(filecontent, extension);

			if (extension.equalsIgnoreCase("usp"))
			{
				for (HBootChunk chunk : chunks)
				{
					if (chunk instanceof UsipChunk)
					{
						if (((UsipChunk)chunk).getSignature() == null)
						{
							return false;
						}
					}
				}
			}
			else
			{
				final List<HBootChunk> signatureChunks = chunks
					.stream()
					.filter(c -> (c instanceof HtblChunk) || (c instanceof AsigChunk))
					.collect(Collectors.toList());

				// If there were no signature chunks in the file, the file is not signed.
				if (signatureChunks.isEmpty())
				{
					return false;
				}
			}
		}
		catch (HBootImageParserException e)
		{
			// Errors while parsing are counted as if the file is not signed.
			return false;
		}

		return true;
	}
}
