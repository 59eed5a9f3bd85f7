package jewel
