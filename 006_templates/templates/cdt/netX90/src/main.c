/* netX 90 COM application: the hardware configuration in HWC/ sets up the pins before main runs. */

int main(void)
{
	for (;;) {
	}
}
