/*
 * Decides whether firmware files, WFP archives or in-memory archive entries are signed, leaving
 * the actual check to SignedFileValidator. For nxe and nai inputs the check moves to the companion
 * file with extension nxi or nae, found on disk or among the archive entries. When no companion is
 * found, the input itself is checked. isSignedWFP loads the WFP model and requires every
 * qualifying data operation to be signed.
 */
package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.file.FilenameUtil;
import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.serialization.WfpGeneralPersister;
import com.zalsania.netx.tools.flasher.serialization.archive.ArchiveFileEntry;
import com.zalsania.netx.tools.hboot.sign.SignedFileValidator;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class WfpSignedFileValidator {

    /**
     * Only data operations of targets with chip type id 14 whose file extension is in
     * SUPPORTED_FILE_FORMATS count. The result is false when none qualify, when any qualifying one
     * is unsigned, or when loading throws. Example: two qualifying entries, one signed and one
     * not, give false.
     */
    public static boolean isSignedWFP(File file) {
        try {
            List<WfpData> dataOperations = new ArrayList<>();
            WfpGeneralPersister modelLoader = new WfpGeneralPersister();
            modelLoader.load(file);
            WfpRoot root = modelLoader.getWfpRoot();
            for(WfpTarget target : root.getTargets().getWfpTargets()) {
                if(target.getDevice().getChipType().getId() == 14) {
                    for(WfpFlash flash :  target.getWfpFlashes()) {
                        for(WfpBaseFlashOperation operation :  flash.getFlashOperations()) {
                            if (operation instanceof WfpData) {
                                WfpData data = (WfpData) operation;
                                String fileExtension = FilenameUtils.getExtension(data.getFile()).toLowerCase();
                                if(SignedFileValidator.SUPPORTED_FILE_FORMATS.contains(fileExtension)) {
                                    dataOperations.add(data);
                                }
                            }
                        }
                    }
                }
            }
            
            // A WFP with no qualifying data, for example one whose targets have only other chip
            // type ids, counts as unsigned.
            if(dataOperations.isEmpty()) {
                return false;
            }
            
            for(WfpData data :  dataOperations) {
                if(!data.isSigned()) {
                    return false;
                }
            }
        } catch (InvalidParameterException | IOException | JAXBException  e) {        
            return false;
        }
        return true;
    }
    
    /**
     * Extension matching is case-insensitive. An nxe file is judged by its nxi sibling and an nai
     * file by its nae sibling. When ResourceUtil returns null, or for any other extension, the
     * file passed in is checked itself.
     */
    public static boolean isSignedFile(File file) {
        String fileExtension = FilenameUtils.getExtension(file.getName());
        if (fileExtension.equalsIgnoreCase("nxe")){
           File internalFile = ResourceUtil.getFileWithExtension(file, "nxi");
           if(internalFile != null) {
               return SignedFileValidator.isSigned(internalFile);
           }
        } else if (fileExtension.equalsIgnoreCase("nai")){
            File externalFile = ResourceUtil.getFileWithExtension(file, "nae");
            if(externalFile != null) {
                return SignedFileValidator.isSigned(externalFile);
            }
         } 
        
        return SignedFileValidator.isSigned(file);
    }
    
    /**
     * Applies the same redirection as isSignedFile to archive contents. The companion name comes
     * from FilenameUtil.replaceExtension, and the first entry with that exact name is used.
     * Without a match, fileData is checked with its own lower-cased extension.
     */
    public static boolean isSignedData(byte[] fileData, String fileName, Collection<ArchiveFileEntry> files) {
        String fileExtension = FilenameUtils.getExtension(fileName).toLowerCase();
        if (fileExtension.equalsIgnoreCase("nxe")){
            String internalFileName = FilenameUtil.replaceExtension(fileName,"nxi");
            // Names are compared with equals, so the match is case-sensitive. A companion stored
            // under a differently cased name is not found, and the nxe data itself is checked.
            byte [] internalFileData = files.stream().filter(f -> internalFileName.equals(f.getFileName())).findFirst()
            .map(ArchiveFileEntry::getData).orElse(null);
            if(internalFileData != null) {
                return SignedFileValidator.isSigned(internalFileData, "nxi");                
            }
        } else if (fileExtension.equalsIgnoreCase("nai")){
            String externalFileName = FilenameUtil.replaceExtension(fileName,"nae");
            byte [] externalFileData = files.stream().filter(f -> externalFileName.equals(f.getFileName())).findFirst()
            .map(ArchiveFileEntry::getData).orElse(null);
            if(externalFileData != null) {
                return SignedFileValidator.isSigned(externalFileData, "nae");
            }
        } 
        
        return SignedFileValidator.isSigned(fileData, fileExtension);
    }
}
