/*
 * Converts a Peripherals description into a Pinning model. It copies the header fields, builds the
 * ball grid and pins, turns each peripheral into a PinSharingOption and each MMIO signal into an
 * MmioOption, then resolves constraint groups and category trees against those results. Private
 * id-keyed maps shared by the methods carry the links between stages, so mapTo runs the steps in a
 * fixed order: balls before pins, pins before peripheral signals, peripherals before constraints
 * and categories. An unknown ball, signal, pin, peripheral or MMIO id stops the conversion with a
 * RuntimeException naming the bad reference.
 */
package com.zalsania.netx.tools.hwconfig.model.peripherals;

import com.zalsania.netx.tools.hwconfig.model.pinning.BGA;
import com.zalsania.netx.tools.hwconfig.model.pinning.Ball;
import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataType;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataTypeEnum;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataTypeString;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataTypeUnsigned;
import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOptionCategory;
import com.zalsania.netx.tools.hwconfig.model.pinning.Parameter;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinAssignment;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOptionCategory;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.model.pinning.Verbatim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Instances hold lookup state that mapTo fills and never clears, so a second call adds to the maps
 * left by the first.
 */
public class PeripheralsMapper {
  private Peripherals peripherals;
  /**
   * Used to check peripheral signal references and to read a signal's pad defaults when a
   * peripheral inherits them.
   */
  private Map<String, Signal> idToSignal = new HashMap<>();
  /**
   * A peripheral signal reaches its Pin through this map and then idToPin.
   */
  private Map<String, String> signalToPin = new HashMap<>();
  private Map<String, MmioSignal> idToMmioSignal = new HashMap<>();
  /**
   * Filled up front so that categories and constraint groups can be checked before any option
   * lookup.
   */
  private Map<String, Peripheral> idToPeripheral = new HashMap<>();
  /**
   * Filled by mapBGA and read by mapPins to attach each pin to its ball.
   */
  private Map<String, Ball> idToBall = new HashMap<>();
  private Map<String, Pin> idToPin = new HashMap<>();
  /**
   * Filled by mapPeripherals; constraints and categories reuse these instances, so the same object
   * appears in pin options, constraint sets and categories.
   */
  private Map<String, PinSharingOption> peripheralToPinSharingOption = new HashMap<>();

  public PeripheralsMapper(Peripherals peripherals) {
    this.peripherals = peripherals;
  }

  /**
   * Fills the index maps first, because later steps check references against them; the given
   * Pinning is filled in place and also returned.
   */
  public Pinning mapTo(Pinning pinning) {
    peripherals.getSignals().forEach(s -> {
      signalToPin.put(s.getId(), s.getPinId());
      idToSignal.put(s.getId(), s);
    });
    peripherals.getMmioSignals().forEach(m -> idToMmioSignal.put(m.getId(), m));
    peripherals.getPeripherals().forEach(p -> idToPeripheral.put(p.getId(), p));

    pinning.setChipType(peripherals.getChipType());
    pinning.setTargetBoard(peripherals.getTargetBoard());
    pinning.setVersion(peripherals.getVersion());

    // Must precede mapPins, which resolves each pin's ball through idToBall.
    BGA bga = mapBGA(peripherals.getBga());
    pinning.setBGA(bga);
    List<Pin> pins = mapPins(peripherals.getPins());
    pinning.setPins(pins);

    // Must follow mapPins because pin assignments look up idToPin, and must precede constraints
    // and categories, which read peripheralToPinSharingOption.
    List<PinSharingOption> options = mapPeripherals(peripherals.getPeripherals());
    pinning.setPinOptions(options);
    List<MmioOption> mmioOptions = mapMmioSignals(peripherals.getMmioSignals());
    pinning.setMmioOptions(mmioOptions);

    // All mandatory groups merge into one set of fixed options, and prohibited groups likewise
    // into one set of disabled options; mutually exclusive groups keep one set per group.
    Set<PinSharingOption> mantadory = mapMantadoryPeripherals(peripherals.getConstraints().getMandatory());
    pinning.setFixedOptions(mantadory);
    List<Set<PinSharingOption>> mutuallyExclusive = mapMutuallyExclusivePeripherals(
        peripherals.getConstraints().getMutuallyExclusive());
    pinning.setMutuallyExclusiveOptions(mutuallyExclusive);
    Set<PinSharingOption> prohibited = mapProhibitedPeripherals(peripherals.getConstraints().getProhibited());
    pinning.setDisabledOptions(prohibited);
    
    List<PinSharingOptionCategory> optionCategories = mapPeripheralCategories(peripherals.getPeripheralCategories());
    pinning.setPinOptionCategories(optionCategories);
    List<MmioOptionCategory> mmioOptionCategories = mapMmioCategories(peripherals.getMmioCategories());
    pinning.setMmioOptionCategories(mmioOptionCategories);

    return pinning;
  }

  private BGA mapBGA(PeripheralBGA peripheralBGA) {
    // determine size of BGA
    String size = peripheralBGA.getSize();
    // The size text is split at the first 'x': "16x12" gives sizeX 16 and sizeY 12. Text without
    // 'x' makes indexOf return -1 and substring throw, and non-numeric parts throw
    // NumberFormatException.
    int sizeX = Integer.valueOf(size.substring(0, size.indexOf('x')));
    int sizeY = Integer.valueOf(size.substring(size.indexOf('x') + 1, size.length()));

    // process balls
    Ball[][] ballsarray = new Ball[sizeX][sizeY];
    List<PeripheralBGA.PeripheralBall> balls = peripheralBGA.getBalls();
    Iterator<PeripheralBGA.PeripheralBall> iter = balls.iterator();
    // Balls are taken in list order, row by row: with size 2x3 the fourth ball lands at [1][0]. A
    // list shorter than sizeX*sizeY makes iter.next throw NoSuchElementException; extra balls are
    // ignored.
    for (int row = 0; row < sizeX; row++) {
      for (int col = 0; col < sizeY; col++) {
        PeripheralBGA.PeripheralBall peripheralBall = iter.next();
        Ball ball = new Ball();
        ball.setId(peripheralBall.getId());
        ball.setName(peripheralBall.getName());
        ball.setPadType(peripheralBall.getPadType());
        // A repeated ball id replaces the earlier map entry, though both balls stay in the grid.
        idToBall.put(ball.getId(), ball);
        ballsarray[row][col] = ball;
      }
    }
    BGA bga = new BGA();
    bga.setSizeX(sizeX);
    bga.setSizeY(sizeY);
    bga.setBalls(ballsarray);
    return bga;
  }

  /**
   * Pins keep their input order, and each one is registered in idToPin for the later
   * peripheral-signal lookups.
   */
  private List<Pin> mapPins(List<PeripheralPin> peripheralPins) {
    List<Pin> pins = new ArrayList<>();
    peripheralPins.forEach(p -> {
      if (!idToBall.containsKey(p.getBallId())) {
        throw new RuntimeException(String.format("'%s' pin corresponds to unknown '%s' ball.", p.getId(), p.getBallId()));
      }
      Pin pin = new Pin();
      pin.setBall(idToBall.get(p.getBallId()));
      pin.setId(p.getId());
      pin.setDriveStrength(DriveStrength.get(p.getDriveStrength()));
      pin.setInternalResistor(InternalResistor.get(p.getInternalResistor()));
      // Scans the full signal list once for every pin.
      pin.setOptions(getSignalsSortedByMux(pin.getId()));
      pins.add(pin);
      idToPin.put(pin.getId(), pin);
    });
    return pins;
  }

  /**
   * Only signals on this pin that have a mux value count: signals with mux 2, null and 0 yield the
   * mux 0 name, then the mux 2 name. Equal mux values keep list order because sorting an ordered
   * stream is stable.
   */
  private List<String> getSignalsSortedByMux(String pinId) {
    return peripherals.getSignals().stream().filter(s1 -> (s1.getPinId().equals(pinId)) && s1.getMux() != null)
        .sorted(Comparator.comparing(Signal::getMux)).map(s -> s.getName()).collect(Collectors.toList());
  }

  private List<PinSharingOption> mapPeripherals(List<Peripheral> peripherals) {
    List<PinSharingOption> options = new ArrayList<>();
    peripherals.forEach(p -> {
      PinSharingOption option = mapPeripheral(p);
      options.add(option);
      peripheralToPinSharingOption.put(p.getId(), option);
    });
    return options;
  }

  /**
   * Unknown ids would add null entries, so every caller first checks the ids against
   * idToPeripheral, which holds the same peripheral ids.
   */
  private List<PinSharingOption> mapPeripheralsByIds(List<String> peripheralsIds) {
    List<PinSharingOption> options = new ArrayList<>();
    peripheralsIds.forEach(p -> options.add(peripheralToPinSharingOption.get(p)));
    return options;
  }

  private PinSharingOption mapPeripheral(Peripheral peripheral) {
    PinSharingOption option = new PinSharingOption();
    option.setId(peripheral.getId());
    option.setName(peripheral.getName());
    option.setHelpFile(peripheral.getHelpFile());
    option.setProtectionKeyword(peripheral.getProtectionKeyword());
    option.setProtectionMessage(peripheral.getProtectionMessage());
    // Passing true makes peripheral-level assignments start from each signal's own pad defaults;
    // configurations pass false.
    option.setPinAssignment(mapPeripheralSignals(peripheral.getPeripheralSignals(), peripheral.getId(), true));
    option.setParameters(mapParams(peripheral.getParameters()));
    option.setConfigurations(mapConfigs(peripheral.getConfigurations()));
    return option;
  }

  /**
   * Builds one PinAssignment per referenced signal, keyed by the Pin that signal sits on. Pad
   * values are layered with a non-null later value winning: signal defaults first (only when
   * inheritPadSettigns is set), then the peripheral signal's own values. A signal drive strength
   * "a" with a peripheral-signal value "b" gives "b"; a null peripheral-signal value keeps "a".
   */
  private LinkedHashMap<Pin, PinAssignment> mapPeripheralSignals(List<PeripheralSignal> signals, String peripheralId,
      boolean inheritPadSettigns) {
    LinkedHashMap<Pin, PinAssignment> pinAssigment = new LinkedHashMap<>();
    for (PeripheralSignal peripheralSignal : signals) {
      if (!idToSignal.containsKey(peripheralSignal.getSignalId())) {
        throw new RuntimeException(String.format("'%s' peripheral contains unknown '%s' signal.", peripheralId, peripheralSignal.getSignalId()));
      }
      PinAssignment assigment = new PinAssignment(); 
      if (inheritPadSettigns) {
        Signal signal = idToSignal.get(peripheralSignal.getSignalId());
        String ds = signal.getDriveStrength();
        if (ds != null) {
          assigment.setDriveStrength(DriveStrength.get(ds));
        }
        String ir = signal.getInternalResistor();
        if (ir != null) {
          assigment.setInternalResistor(InternalResistor.get(ir));
        }
      }
      String ds = peripheralSignal.getDriveStrength();
      if (ds != null) {
        assigment.setDriveStrength(DriveStrength.get(ds));
      }
      String ir = peripheralSignal.getInternalResistor();
      if (ir != null) {
        assigment.setInternalResistor(InternalResistor.get(ir));
      }
      // Reports a signal whose pin id matches no pin that mapPins created.
      String pinId =  signalToPin.get(peripheralSignal.getSignalId()) ;
      if (!idToPin.containsKey(pinId)) {
        throw new RuntimeException(String.format("'%s' signal corresponds to unknown '%s' pin.", peripheralSignal.getSignalId(), pinId));
      }
      Pin pin = idToPin.get(pinId);
      assigment.setPin(pin);
      // When optional is absent, required keeps the PinAssignment default; otherwise it is the
      // negation of optional.
      if (peripheralSignal.getOptional() != null)
        assigment.setRequired(!peripheralSignal.getOptional());
      assigment.setSelected(peripheralSignal.getSelected());
      assigment.setSignal(new com.zalsania.netx.tools.hwconfig.model.pinning.Signal(peripheralSignal.getSignalId()));
      // Two signals on the same pin share one key, so the later assignment replaces the earlier
      // value but keeps the first one's position.
      pinAssigment.put(pin, assigment);
    }
    return pinAssigment;
  }

  /**
   * Configurations do not inherit signal pad defaults, so only values given on the configuration's
   * own signals are set. Error messages put the configuration id where they say peripheral.
   */
  private LinkedHashMap<String, Configuration> mapConfigs(List<Peripheral.Config> configs) {
    LinkedHashMap<String, Configuration> configurations = new LinkedHashMap<>();
    configs.forEach(c -> {
      Configuration configuration = new Configuration();
      configuration.setId(c.getId());
      configuration.setName(c.getName());
      configuration.setReleasedStatus(c.getReleasedStatus());
      configuration.setPinAssignment(mapPeripheralSignals(c.getPeripheralSignals(), c.getId(), false));
      configuration.setUnknownElements(c.getUnknownElements());
      configuration.setParameters(mapParams(c.getParameters()));
      if (c.getVerbatim() != null)
        configuration.setVerbatim(new Verbatim(c.getVerbatim().getElements()));
      // A duplicate configuration id overwrites the earlier entry but keeps its first position.
      configurations.put(configuration.getId(), configuration);
    });
    return configurations;
  }

  private LinkedHashMap<String, Parameter> mapParams(List<Peripheral.Param> params) {
    LinkedHashMap<String, Parameter> parameters = new LinkedHashMap<>();
    params.forEach(p -> {
      Parameter parameter = new Parameter();
      parameter.setId(p.getId());
      parameter.setName(p.getName());
      // A parameter without a type gets no DataType at all.
      if (p.getType() != null)
        parameter.setDataType(getDataType(p));
      parameter.setValue(p.getValue());
      parameter.setReadOnly(p.getReadOnly());
      parameters.put(p.getId(), parameter);
    });
    return parameters;
  }

  /**
   * The type text is upper-cased and matched against the DataType.Type constants; a name with no
   * matching constant makes valueOf throw IllegalArgumentException.
   */
  private DataType getDataType(Peripheral.Param param) {
    DataType type = new DataType(DataType.Type.valueOf(param.getType().toUpperCase()));
    switch (type.getType()) {
    case ENUM:
      // The first enum value is treated as the default, so it may not carry a protection keyword;
      // later values may.
      if (param.getEnumValues().size() > 0 && param.getEnumValues().get(0).protectionKeyword != null)
        throw new RuntimeException(String.format("Default value of parameter '%s' cannot be protected.", param.getName()));
      Map<String, DataTypeEnum.EnumValue> enumValues = new LinkedHashMap<>();
      for (Peripheral.Param.ParamEnumValue enumValue : param.getEnumValues()) {
        // Keyed by the value text, so a repeated value replaces the earlier entry's name and
        // protection.
        enumValues.put(enumValue.value, new DataTypeEnum.EnumValue(enumValue.value, enumValue.name, enumValue.protectionKeyword, 
            enumValue.protectionMessage));  
      }
      return new DataTypeEnum(enumValues);
    case STRING:
      // String parameters must declare max_length; no default length is assumed.
      if (param.getMaxLength() == null) {
        throw new RuntimeException(String.format("Attribute 'max_length' must appear on parameter '%s'.", param.getName()));
      }
      return new DataTypeString(param.getMaxLength());
    case UINT8:
    case UINT16:
    case UINT32:
      // The bit width comes from the constant's name: "UINT16" minus "UINT" leaves 16.
      int size = Integer.parseInt(type.getType().name().replace("UINT", ""));
      return new DataTypeUnsigned(size);
    // Any other type returns the plain DataType without extra data.
    default:
      return type;
    }
  }

  /**
   * Recursive: each category checks all its peripheral ids before mapping, then maps its
   * subcategories the same way, so one bad id anywhere aborts the whole tree.
   */
  private List<PinSharingOptionCategory> mapPeripheralCategories(List<PeripheralCategory> peripheralCategories) {
    List<PinSharingOptionCategory> categories = new ArrayList<>();
    peripheralCategories.forEach(c -> {
      PinSharingOptionCategory category = new PinSharingOptionCategory();
      c.getPeripheralsIds().forEach(p -> {
        if (!idToPeripheral.containsKey(p)) {
          throw new RuntimeException(String.format("'%s' peripheral category contains unknown '%s' peripheral.", c.getName(), p));
        }
      });
      category.setName(c.getName());
      category.setOptions(mapPeripheralsByIds(c.getPeripheralsIds()));
      category.setCategories(mapPeripheralCategories(c.getCategories()));
      categories.add(category);
    });
    return categories;
  }

  /**
   * Works like mapPeripheralCategories for MMIO signals, but each category gets newly built
   * MmioOption objects rather than the ones from mapMmioSignals.
   */
  private List<MmioOptionCategory> mapMmioCategories(List<MmioCategory> mmioCategories) {
    List<MmioOptionCategory> categories = new ArrayList<>();
    mmioCategories.forEach(c -> {
      MmioOptionCategory category = new MmioOptionCategory();
      c.getMmioSignalsIds().forEach(s -> {
        if (!idToMmioSignal.containsKey(s)) {
          throw new RuntimeException(String.format("'%s' mmio category contains unknown '%s' mmio signal.", c.getName(), s));
        }
      });
      category.setName(c.getName());
      category.setOptions(mappingMmioSignalsByIds(c.getMmioSignalsIds()));
      category.setCategories(mapMmioCategories(c.getCategories()));
      categories.add(category);
    });
    return categories;
  }

  private List<MmioOption> mappingMmioSignalsByIds(List<String> mmioSignalsIds) {
    List<MmioOption> mmioOptions = new ArrayList<>();
    // The caller checks the ids first, because an unknown id would pass null into mapMmioSignal.
    mmioSignalsIds.forEach(m -> mmioOptions.add(mapMmioSignal(idToMmioSignal.get(m))));
    return mmioOptions;
  }

  private List<MmioOption> mapMmioSignals(List<MmioSignal> mmioSignals) {
    List<MmioOption> mmioOptions = new ArrayList<>();
    mmioSignals.forEach(m -> mmioOptions.add(mapMmioSignal(m)));
    return mmioOptions;
  }

  private MmioOption mapMmioSignal(MmioSignal mmioSignal) {
    MmioOption mmio = new MmioOption();
    mmio.setId(mmioSignal.getId());
    mmio.setName(mmioSignal.getName());
    // The pinning Signal is built from the MMIO id, not from its name.
    mmio.setSignal(new com.zalsania.netx.tools.hwconfig.model.pinning.Signal(mmioSignal.getId()));
    return mmio;
  }

  /**
   * Groups are flattened into one set; an option named in several groups appears once because the
   * same instance is added each time.
   */
  private Set<PinSharingOption> mapMantadoryPeripherals(List<Constraints.Group> groups) {
    Set<PinSharingOption> options = new HashSet<>();
    groups.forEach(g -> options.addAll(mapConstraintsGroup(g)));
    return options;
  }

  /**
   * Keeps the group order, with one set per group, so exclusivity holds within a group, not across
   * groups.
   */
  private List<Set<PinSharingOption>> mapMutuallyExclusivePeripherals(List<Constraints.Group> groups) {
    List<Set<PinSharingOption>> groupsByOptions = new ArrayList<>();
    groups.forEach(g -> {
      Set<PinSharingOption> options = new HashSet<>();
      options.addAll(mapConstraintsGroup(g));
      groupsByOptions.add(options);
    });
    return groupsByOptions;
  }

  private Set<PinSharingOption> mapProhibitedPeripherals(List<Constraints.Group> groups) {
    Set<PinSharingOption> options = new HashSet<>();
    groups.forEach(g -> options.addAll(mapConstraintsGroup(g)));
    return options;
  }

  /**
   * Checks every id first, then maps them; an id repeated within a group collapses to one entry.
   */
  private Set<PinSharingOption> mapConstraintsGroup(Constraints.Group group) {
    Set<PinSharingOption> options = new HashSet<>();
    group.getPeripheralsIds().forEach(p -> {
      if(!idToPeripheral.containsKey(p))
        throw new RuntimeException(String.format("'%s' constrains group contains unknown '%s' peripheral.", group.getId(), p));
    });
    options.addAll(mapPeripheralsByIds(group.getPeripheralsIds()));
    return options;
  }
}
