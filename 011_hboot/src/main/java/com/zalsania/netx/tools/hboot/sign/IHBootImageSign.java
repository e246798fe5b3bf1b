package com.zalsania.netx.tools.hboot.sign;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.NetXTypeSign;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wraps the external hboot_image_sign tool for version query, signing, verification and signature
 * removal; failures of the tool surface as HBootImageSignException, which carries the command,
 * exit value and both outputs.
 */
public interface IHBootImageSign extends ICommandPrintClient, INetXConsoleClient
{
	/**
	 * Get the version of the installed HBootImageSign.
	 *
	 * @param progressMonitor the progress monitor
	 * @return the version of the installed HBootImageSign
	 * @throws IOException
	 * @throws HBootImageSignException
	 */
	String getVersion(IProgressMonitor progressMonitor) throws IOException, HBootImageSignException;

	/**
	 * Signs input files with a private key and writes the signed files to the output files.
	 *
	 * @param inputFilePaths list of the full paths of the files to be signed
	 * @param outputFilePaths list of output file paths, one path for each file
	 * @param privateKeyFile full path of the private key used to sign the files in inputFilePaths
	 * @param binding binding used to sign the files
	 * @param netXType NetX type used to sign the files
	 * @param progressMonitor the progress monitor
	 * @throws IOException
	 * @throws HBootImageSignException
	 */
	void sign(List<File> inputFilePaths, List<File> outputFilePaths, File privateKeyFile, Bindings binding,
		NetXTypeSign netXType, IProgressMonitor progressMonitor) throws IOException, HBootImageSignException;

	/**
	 * Validate signed files with a public key.
	 *
	 * @param inputFilePaths list of the full paths of the files to be validated
	 * @param keyFilePath full path of the key used to verify the files in inputFilePaths
	 * @param binding binding used to verify the files
	 * @param netXType NetX type used to verify the files
	 * @param progressMonitor the progress monitor
	 * @return list of the validation results
	 * @throws IOException
	 * @throws HBootImageSignException
	 */
	List<VerifyResult> verify(List<File> inputFilePaths, File keyFilePath, Bindings binding, NetXTypeSign netXType,
		IProgressMonitor progressMonitor) throws IOException, HBootImageSignException;

	/**
	 * Remove signatures of signed files.
	 *
	 * @param inputFilePaths list of the full paths of the signed files to be stripped
	 * @param outputFilePaths list of output file paths, one path for each file
	 * @param progressMonitor the progress monitor
	 * @throws IOException
	 * @throws HBootImageSignException
	 */
	void remove(List<File> inputFilePaths, List<File> outputFilePaths, IProgressMonitor progressMonitor)
		throws IOException, HBootImageSignException;
}
