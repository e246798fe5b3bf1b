/* Test program of the debug tests (app.elf), built with Debian's gcc-arm-none-eabi:
 * arm-none-eabi-gcc -mcpu=cortex-m4 -mthumb -g -O0 -nostdlib -Wl,-Ttext=0x00100000,-e,Reset_Handler -o app.elf app.c */
volatile int counter = 42;

int main(void);

void Reset_Handler(void)
{
	main();
}

const unsigned int __Vectors[2] __attribute__((used)) = { 0x00200800, (unsigned int) Reset_Handler };

int main(void)
{
	for (;;) {
		counter++;
	}
}
