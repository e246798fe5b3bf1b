/* Blinky: toggles the board LED twice a second, timed by the Cortex-M SysTick. */
#include "board.h"

#define SYST_CSR (*(volatile uint32_t *)0xE000E010u)
#define SYST_RVR (*(volatile uint32_t *)0xE000E014u)
#define SYST_CVR (*(volatile uint32_t *)0xE000E018u)
#define LED_REG  (*(volatile uint32_t *)BOARD_LED_REG_ADDR)

static void delay_ms(uint32_t ms)
{
	SYST_RVR = BOARD_CORE_CLOCK / 1000u - 1u;
	SYST_CVR = 0u;
	SYST_CSR = 5u; /* enabled, core clock */
	while (ms-- > 0u) {
		while ((SYST_CSR & (1u << 16)) == 0u) {
		}
	}
	SYST_CSR = 0u;
}

int main(void)
{
	for (;;) {
		LED_REG ^= 1u << BOARD_LED_BIT;
		delay_ms(500u);
	}
}
