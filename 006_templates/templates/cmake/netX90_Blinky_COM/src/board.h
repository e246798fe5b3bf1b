/* Board definitions of the blinky: the LED output register of the netX 90. */
#ifndef BOARD_H
#define BOARD_H

#include <stdint.h>

/* Memory-mapped register whose bit BOARD_LED_BIT drives the LED; override with -DBOARD_LED_REG_ADDR=... */
#ifndef BOARD_LED_REG_ADDR
#define BOARD_LED_REG_ADDR 0x40000000u
#endif
#define BOARD_LED_BIT 0u

/* Core clock the SysTick counts (Hz) */
#ifndef BOARD_CORE_CLOCK
#define BOARD_CORE_CLOCK 100000000u
#endif

#endif
