/*
 * Declares a DSF service that works with GDB variable objects, expressions and target memory. Each
 * method hands back its result directly rather than through a request monitor, and the variable
 * methods use the MI output types of the CDT DSF library.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarDeleteInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * This is the DSF service interface for the live data service.
 *
 */
public interface IGdbLiveDataService extends IDsfService {

  MIVarCreateInfo createVar(String expression);

  String evaluateVarExpression(String expression);

  String evaluateExpression(String expression);

  MIVarShowAttributesInfo showVarAttributes(String varName);

  /**
   * The address is given as a string and the length as a count, and the bytes come back as Eclipse
   * MemoryByte entries.
   */
  MemoryByte[] readMemory(String address, int length);

  MIVarInfoPathExpressionInfo infoVarPathExpression(String varName);

  /**
   * from and to bound the slice of children returned for the named variable.
   */
  MIVarListChildrenInfo listVarChildren(String varName, int from, int to);

  MIVarDeleteInfo deleteVar(String varName);

  MIVarAssignInfo assignVar(String varName, String value);

  MIVarUpdateInfo updateVar(String varName);

  MIVarSetFormatInfo setFormatVar (String varName, String format);
}
